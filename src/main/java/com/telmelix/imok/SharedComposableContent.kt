/*
 * Defines the small composables behind SharedComposables' lambdas. Every button label goes through
 * Label and every title through Header, so colour and size are set in one place. Label defaults to
 * Gold and takes a colour override; Header is always white, 22 sp and bold. Each one resolves its
 * text with stringResource, so it follows the device locale.
 */
package com.telmelix.imok

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

// The fixed contents behind the lambdas of SharedComposables (the close label has its own file).
// Each holds only a label, icon or header, so the singleton lambdas stay capture-free; a receiver,
// where one is given, matches the slot its lambda is passed to. Button labels are Gold like the
// close label.

/** A button label from string resources. */
@Composable
private fun Label(id: Int, color: Color = Gold) = Text(stringResource(id), color = color)

/** A screen, section or dialog title from string resources. */
@Composable
private fun Header(id: Int) = Text(stringResource(id), color = Color.White, fontSize = 22.sp, fontWeight = FontWeight.Bold)

/**
 * Color.Unspecified lets Text fall back to its style and the surrounding content colour, so the
 * field label keeps the text field's own colours rather than Gold.
 */
@Composable internal fun NameFieldLabel() = Label(R.string.name, Color.Unspecified)
/**
 * The RowScope receiver is not used inside; it only lets the function be called from a button's
 * RowScope content lambda.
 */
@Composable internal fun RowScope.BackLabel() = Label(R.string.back)
@Composable internal fun RowScope.SkipLabel() = Label(R.string.skip)
@Composable internal fun ColumnScope.SetupCheckInHeader() = Header(R.string.setup_checkin)
@Composable internal fun CheckInScheduleHeader() = Header(R.string.checkin_schedule)
/**
 * Sending is dimmed to White70 and Sent is green; the receivers fit AnimatedVisibility's content
 * slot.
 */
@Composable internal fun AnimatedVisibilityScope.SendingLabel() = Label(R.string.sending, White70)
@Composable internal fun AnimatedVisibilityScope.SentLabel() = Label(R.string.sent, SuccessGreen)
@Composable internal fun RowScope.SendCheckInLabel() = Label(R.string.send_checkin)
@Composable internal fun LovedOnesHeader() = Header(R.string.loved_ones)
@Composable internal fun SettingsHeader() = Header(R.string.settings)
@Composable internal fun EmailFieldLabel() = Label(R.string.email, Color.Unspecified)
@Composable internal fun BadgesHeader() = Header(R.string.badges)
@Composable internal fun MomentHeader() = Header(R.string.moment)
@Composable internal fun HistoryHeader() = Header(R.string.history)
/**
 * Destructive actions use AlertRed instead of the default Gold.
 */
@Composable internal fun RowScope.DeleteLabel() = Label(R.string.delete, AlertRed)
/**
 * The close string doubles as the icon's content description for accessibility services, and the
 * icon is tinted white, unlike the Gold button labels.
 */
@Composable internal fun CloseIcon() = Icon(Icons.Default.Close, stringResource(R.string.close), tint = Color.White)
@Composable internal fun ColumnScope.SafetyHeader() = Header(R.string.safety_header)
@Composable internal fun RowScope.AddLabel() = Label(R.string.add)
@Composable internal fun RowScope.UnlinkAndDeleteLabel() = Label(R.string.unlink_and_delete, AlertRed)
@Composable internal fun RowScope.WellnessCheckLabel() = Label(R.string.wellness_check)
/**
 * It has no receiver, so SharedComposables calls it from both a LazyItemScope lambda and a plain
 * one.
 */
@Composable internal fun ConfidenceHeader() = Header(R.string.confidence)
@Composable internal fun RowScope.LinkCodeLabel() = Label(R.string.link_code)
@Composable internal fun StatusHeader() = Header(R.string.status)
@Composable internal fun WellnessReportHeader() = Header(R.string.wellness_report)
@Composable internal fun DeleteContactHeader() = Header(R.string.delete_contact)
/**
 * Confirmation texts reuse Label but in white, because they are dialog body text rather than
 * buttons.
 */
@Composable internal fun UnlinkAndDeleteConfirmText() = Label(R.string.unlink_and_delete_confirm, Color.White)
@Composable internal fun DeleteConfirmText() = Label(R.string.delete_confirm, Color.White)
@Composable internal fun RowScope.TapToRetryLabel() = Label(R.string.tap_to_retry)
@Composable internal fun ColumnScope.YourBadgesHeader() = Header(R.string.badges_header)
@Composable internal fun RowScope.AddTrustedLocationLabel() = Label(R.string.add_trusted_location)
@Composable internal fun RowScope.VideoLabel() = Label(R.string.video_label)
@Composable internal fun RowScope.VoiceLabel() = Label(R.string.voice_label)
@Composable internal fun RowScope.CancelLabel() = Label(R.string.cancel)
/**
 * Shares R.string.settings with SettingsHeader and SettingsIcon; only the styling differs.
 */
@Composable internal fun RowScope.SettingsLabel() = Label(R.string.settings)
@Composable internal fun RowScope.LinkUpWithLovedOneLabel() = Label(R.string.link_up_with_loved_one)
@Composable internal fun AddIcon() = Icon(Icons.Default.Add, stringResource(R.string.add), tint = Color.White)
@Composable internal fun RowScope.SendLovedOneLinkLabel() = Label(R.string.send_loved_one_link)
@Composable internal fun RowScope.ConnectLabel() = Label(R.string.connect)
/**
 * The auto-mirrored arrow flips to point right in right-to-left layouts.
 */
@Composable internal fun BackIcon() = Icon(Icons.AutoMirrored.Filled.ArrowBack, stringResource(R.string.back), tint = Color.White)
@Composable internal fun SettingsIcon() = Icon(Icons.Default.Settings, stringResource(R.string.settings), tint = Color.White)
@Composable internal fun RowScope.NextLabel() = Label(R.string.next)
