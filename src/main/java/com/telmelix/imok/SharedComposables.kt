/*
 * Holds each shared label, icon and header as a val lambda in one object, so a screen passes the
 * same lambda instance on every recomposition instead of building a new one. Each body only calls
 * one composable from SharedComposableContent, or CloseLabel, so no lambda captures screen state.
 * The receiver types differ only to fit the slot a lambda goes into: RowScope for button content,
 * ColumnScope, LazyItemScope for list items, and AnimatedVisibilityScope for animated content.
 */
package com.telmelix.imok

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

// Shared, capture-free composable lambdas used by the MainActivity screens.
object SharedComposables {
    /**
     * A plain lambda with no receiver, drawn in the field's own colours because NameFieldLabel
     * uses Color.Unspecified.
     */
    internal val nameFieldLabel: @Composable () -> Unit = {
        NameFieldLabel()
    }

    internal val emailFieldLabel: @Composable () -> Unit = {
        EmailFieldLabel()
    }

    internal val skipLabel: @Composable RowScope.() -> Unit = {
        SkipLabel()
    }

    internal val backLabel: @Composable RowScope.() -> Unit = {
        BackLabel()
    }

    internal val connectLabel: @Composable RowScope.() -> Unit = {
        ConnectLabel()
    }

    /**
     * PairScreen and SettingsScreen both pass this as their IconButton content.
     */
    internal val backIcon: @Composable () -> Unit = {
        BackIcon()
    }

    internal val settingsIcon: @Composable () -> Unit = {
        SettingsIcon()
    }

    internal val nextLabel: @Composable RowScope.() -> Unit = {
        NextLabel()
    }

    /**
     * Same content as cancelLabel, held as its own lambda.
     */
    internal val dialogCancelLabel: @Composable RowScope.() -> Unit = {
        CancelLabel()
    }

    /**
     * Draws exactly what backLabel draws; as a separate val it is a separate lambda object from
     * backLabel.
     */
    internal val waitingBackLabel: @Composable RowScope.() -> Unit = {
        BackLabel()
    }

    internal val waitingSkipLabel: @Composable RowScope.() -> Unit = {
        SkipLabel()
    }

    internal val setupCheckInHeader: @Composable ColumnScope.() -> Unit = {
        SetupCheckInHeader()
    }

    internal val checkInScheduleHeader: @Composable () -> Unit = {
        CheckInScheduleHeader()
    }

    /**
     * The receiver lets it go straight into AnimatedVisibility's content parameter.
     */
    internal val sendingLabel: @Composable AnimatedVisibilityScope.() -> Unit = {
        SendingLabel()
    }

    internal val sentLabel: @Composable AnimatedVisibilityScope.() -> Unit = {
        SentLabel()
    }

    internal val sendCheckInLabel: @Composable RowScope.() -> Unit = {
        SendCheckInLabel()
    }

    /**
     * Calls the close label, which draws localized text in Gold.
     */
    internal val closeLabel: @Composable RowScope.() -> Unit = {
        CloseLabel()
    }

    internal val lovedOnesHeader: @Composable () -> Unit = {
        LovedOnesHeader()
    }

    /**
     * SettingsScreen calls this inside its header Row instead of passing it on; a lambda with no
     * receiver can be called from any scope.
     */
    internal val settingsHeader: @Composable () -> Unit = {
        SettingsHeader()
    }

    internal val badgesHeader: @Composable () -> Unit = {
        BadgesHeader()
    }

    internal val momentHeader: @Composable () -> Unit = {
        MomentHeader()
    }

    internal val historyHeader: @Composable () -> Unit = {
        HistoryHeader()
    }

    internal val deleteLabel: @Composable RowScope.() -> Unit = {
        DeleteLabel()
    }

    /**
     * An icon rather than text, so it fits an IconButton; closeLabel is the text form.
     */
    internal val closeIcon: @Composable () -> Unit = {
        CloseIcon()
    }

    internal val safetyHeader: @Composable ColumnScope.() -> Unit = {
        SafetyHeader()
    }

    /**
     * The LazyItemScope form of confidenceHeader, for a LazyColumn item; both call
     * ConfidenceHeader.
     */
    internal val confidenceHeaderItem: @Composable LazyItemScope.() -> Unit = {
        ConfidenceHeader()
    }

    internal val addLabel: @Composable RowScope.() -> Unit = {
        AddLabel()
    }

    internal val unlinkAndDeleteLabel: @Composable RowScope.() -> Unit = {
        UnlinkAndDeleteLabel()
    }

    internal val wellnessCheckLabel: @Composable RowScope.() -> Unit = {
        WellnessCheckLabel()
    }

    internal val confidenceHeader: @Composable () -> Unit = {
        ConfidenceHeader()
    }

    internal val linkCodeLabel: @Composable RowScope.() -> Unit = {
        LinkCodeLabel()
    }

    internal val statusHeader: @Composable () -> Unit = {
        StatusHeader()
    }

    internal val wellnessReportHeader: @Composable () -> Unit = {
        WellnessReportHeader()
    }

    internal val deleteContactHeader: @Composable () -> Unit = {
        DeleteContactHeader()
    }

    internal val unlinkAndDeleteConfirmText: @Composable () -> Unit = {
        UnlinkAndDeleteConfirmText()
    }

    internal val deleteConfirmText: @Composable () -> Unit = {
        DeleteConfirmText()
    }

    internal val tapToRetryLabel: @Composable RowScope.() -> Unit = {
        TapToRetryLabel()
    }

    /**
     * The LazyItemScope twin of lovedOnesHeader, drawing the same LovedOnesHeader.
     */
    internal val lovedOnesHeaderItem: @Composable LazyItemScope.() -> Unit = {
        LovedOnesHeader()
    }

    internal val yourBadgesHeader: @Composable ColumnScope.() -> Unit = {
        YourBadgesHeader()
    }

    /**
     * The LazyItemScope twin of historyHeader.
     */
    internal val historyHeaderItem: @Composable LazyItemScope.() -> Unit = {
        HistoryHeader()
    }

    internal val addTrustedLocationLabel: @Composable RowScope.() -> Unit = {
        AddTrustedLocationLabel()
    }

    internal val videoLabel: @Composable RowScope.() -> Unit = {
        VideoLabel()
    }

    internal val voiceLabel: @Composable RowScope.() -> Unit = {
        VoiceLabel()
    }

    internal val cancelLabel: @Composable RowScope.() -> Unit = {
        CancelLabel()
    }

    internal val settingsLabel: @Composable RowScope.() -> Unit = {
        SettingsLabel()
    }

    internal val linkUpWithLovedOneLabel: @Composable RowScope.() -> Unit = {
        LinkUpWithLovedOneLabel()
    }

    internal val addIcon: @Composable () -> Unit = {
        AddIcon()
    }

    internal val sendLovedOneLinkLabel: @Composable RowScope.() -> Unit = {
        SendLovedOneLinkLabel()
    }
}
