package com.telmelix.imok

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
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

// The fixed contents behind `ComposableSingletons$MainActivityKt`.lambda_N (Kt9, the close label, has
// its own file). Each holds only a label, icon or header, so the singleton lambdas stay capture-free;
// the receiver of each matches the slot its lambda is passed to. Button labels are Gold like Kt9.

/** A button label from string resources. */
@Composable
private fun Label(id: Int, color: Color = Gold) = Text(stringResource(id), color = color)

/** A screen, section or dialog title from string resources. */
@Composable
private fun Header(id: Int) = Text(stringResource(id), color = Color.White, fontSize = 22.sp, fontWeight = FontWeight.Bold)

@Composable internal fun ComposableSingletonsMainActivityKt1() = Label(R.string.name, Color.Unspecified)
@Composable internal fun RowScope.ComposableSingletonsMainActivityKt2() = Label(R.string.back)
@Composable internal fun RowScope.ComposableSingletonsMainActivityKt3() = Label(R.string.skip)
@Composable internal fun ColumnScope.ComposableSingletonsMainActivityKt4() = Header(R.string.setup_checkin)
@Composable internal fun ComposableSingletonsMainActivityKt5() = Header(R.string.checkin_schedule)
@Composable internal fun AnimatedVisibilityScope.ComposableSingletonsMainActivityKt6() = Label(R.string.sending, White70)
@Composable internal fun AnimatedVisibilityScope.ComposableSingletonsMainActivityKt7() = Label(R.string.sent, SuccessGreen)
@Composable internal fun RowScope.ComposableSingletonsMainActivityKt8() = Label(R.string.send_checkin)
@Composable internal fun ComposableSingletonsMainActivityKt10() = Header(R.string.loved_ones)
@Composable internal fun ComposableSingletonsMainActivityKt11() = Header(R.string.settings)
@Composable internal fun ComposableSingletonsMainActivityKt12() = Label(R.string.email, Color.Unspecified)
@Composable internal fun ComposableSingletonsMainActivityKt13() = Header(R.string.badges)
@Composable internal fun ComposableSingletonsMainActivityKt14() = Header(R.string.moment)
@Composable internal fun ComposableSingletonsMainActivityKt15() = Header(R.string.history)
@Composable internal fun RowScope.ComposableSingletonsMainActivityKt16() = Label(R.string.delete, AlertRed)
@Composable internal fun ComposableSingletonsMainActivityKt17() = Icon(Icons.Default.Close, stringResource(R.string.close), tint = Color.White)
@Composable internal fun ColumnScope.ComposableSingletonsMainActivityKt18() = Header(R.string.safety_header)
@Composable internal fun LazyItemScope.ComposableSingletonsMainActivityKt19() = Header(R.string.confidence)
@Composable internal fun RowScope.ComposableSingletonsMainActivityKt20() = Label(R.string.add)
@Composable internal fun RowScope.ComposableSingletonsMainActivityKt21() = Label(R.string.unlink_and_delete, AlertRed)
@Composable internal fun RowScope.ComposableSingletonsMainActivityKt22() = Label(R.string.wellness_check)
@Composable internal fun RowScope.ComposableSingletonsMainActivityKt23() = Label(R.string.skip)
@Composable internal fun ComposableSingletonsMainActivityKt24() = Header(R.string.confidence)
@Composable internal fun RowScope.ComposableSingletonsMainActivityKt25() = Label(R.string.link_code)
@Composable internal fun ComposableSingletonsMainActivityKt26() = Header(R.string.status)
@Composable internal fun ComposableSingletonsMainActivityKt27() = Header(R.string.wellness_report)
@Composable internal fun ComposableSingletonsMainActivityKt28() = Header(R.string.delete_contact)
@Composable internal fun ComposableSingletonsMainActivityKt29() = Label(R.string.unlink_and_delete_confirm, Color.White)
@Composable internal fun ComposableSingletonsMainActivityKt30() = Label(R.string.delete_confirm, Color.White)
@Composable internal fun RowScope.ComposableSingletonsMainActivityKt31() = Label(R.string.tap_to_retry)
@Composable internal fun LazyItemScope.ComposableSingletonsMainActivityKt32() = Header(R.string.loved_ones)
@Composable internal fun ColumnScope.ComposableSingletonsMainActivityKt33() = Header(R.string.badges_header)
@Composable internal fun RowScope.ComposableSingletonsMainActivityKt34() = Label(R.string.back)
@Composable internal fun LazyItemScope.ComposableSingletonsMainActivityKt35() = Header(R.string.history)
@Composable internal fun RowScope.ComposableSingletonsMainActivityKt36() = Label(R.string.add_trusted_location)
@Composable internal fun RowScope.ComposableSingletonsMainActivityKt37() = Label(R.string.video_label)
@Composable internal fun RowScope.ComposableSingletonsMainActivityKt38() = Label(R.string.voice_label)
@Composable internal fun RowScope.ComposableSingletonsMainActivityKt39() = Label(R.string.cancel)
@Composable internal fun RowScope.ComposableSingletonsMainActivityKt40() = Label(R.string.settings)
@Composable internal fun RowScope.ComposableSingletonsMainActivityKt41() = Label(R.string.link_up_with_loved_one)
@Composable internal fun ComposableSingletonsMainActivityKt42() = Icon(Icons.Default.Add, stringResource(R.string.add), tint = Color.White)
@Composable internal fun RowScope.ComposableSingletonsMainActivityKt43() = Label(R.string.send_loved_one_link)
@Composable internal fun RowScope.ComposableSingletonsMainActivityKt44() = Label(R.string.connect)
@Composable internal fun ComposableSingletonsMainActivityKt45() = Icon(Icons.AutoMirrored.Filled.ArrowBack, stringResource(R.string.back), tint = Color.White)
@Composable internal fun ComposableSingletonsMainActivityKt46() = Icon(Icons.Default.Settings, stringResource(R.string.settings), tint = Color.White)
@Composable internal fun RowScope.ComposableSingletonsMainActivityKt47() = Label(R.string.next)
@Composable internal fun RowScope.ComposableSingletonsMainActivityKt48() = Label(R.string.cancel)
