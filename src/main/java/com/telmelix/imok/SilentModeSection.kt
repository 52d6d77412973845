/*
 * Shows the silent mode card: a switch bound to AppSettings.silentMode and a fixed note explaining
 * it.
 */
package com.telmelix.imok

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.sp

@Composable
internal fun LazyItemScope.SilentModeSection(settings: MutableState<AppSettings>) {
    SectionCard("SILENT MODE") {
        // This uses the same copy-and-assign pattern as the other settings rows, so only
        // silentMode changes and every other field carries over unchanged.
        SwitchRow(
            label = "Silent Mode",
            checked = settings.value.silentMode,
            onCheckedChange = { checked ->
                settings.value = settings.value.copy(silentMode = checked)
            }
        )
        // The note is static text and does not change with the switch position.
        Text(
            "When enabled, the app sends no notifications, reminders, or alerts to you. At your check-in time, Confidence Check-In runs automatically.",
            color = White50, fontSize = 12.sp
        )
    }
}
