/*
 * Shows the check-in mode choice for one shared settings state: two toggle rows, each marked by
 * whether the current mode matches, with handlers that set that mode, followed by detail rows
 * chosen by the mode.
 */
package com.telmelix.imok

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

@Composable
internal fun ColumnScope.CheckInModeRows(settings: MutableState<AppSettings>) {
    ToggleRow(
        "Daily at a set time",
        currentSettings(settings).checkInMode == CheckInMode.TimeOfDay,
        remember(settings) { timeOfDayModeAction(settings) }
    )
    ToggleRow(
        "At Intervals",
        currentSettings(settings).checkInMode == CheckInMode.Interval,
        remember(settings) { intervalModeAction(settings) }
    )
    // At most one of the two detail rows below appears, since the mode can equal only one value at
    // a time.
    if (currentSettings(settings).checkInMode == CheckInMode.TimeOfDay) {
        ValueRow(
            "Check-in Time",
            formatTime(
                currentSettings(settings).checkInHour,
                currentSettings(settings).checkInMinute
            )
        )
    }
    if (currentSettings(settings).checkInMode == CheckInMode.Interval) {
        ValueRow("Interval", "24 hours")
    }
    ValueRow("Grace Period", "1 hour")
}
