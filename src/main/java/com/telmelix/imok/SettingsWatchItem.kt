/*
 * Renders the watch section as a titled card with a switch for heartRateMonitoring on the shared
 * settings state and, while that switch is on, read-only threshold rows.
 */
package com.telmelix.imok

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class SettingsWatchItem(private val settings: MutableState<AppSettings>) {
    @Composable
    operator fun invoke(item: LazyItemScope) {
        SectionCard(title = "APPLE WATCH") {
            SwitchRow(
                label = "Heart Rate Monitoring",
                checked = settings.value.heartRateMonitoring,
                onCheckedChange = { on -> settings.value = settings.value.copy(heartRateMonitoring = on) }
            )
            // The threshold rows appear only while monitoring is on; switching it off hides them
            // without clearing heartRateLow or heartRateHigh.
            if (settings.value.heartRateMonitoring) {
                ValueRow("Low Threshold", "${settings.value.heartRateLow} bpm")
                ValueRow("High Threshold", "${settings.value.heartRateHigh} bpm")
            }
        }
    }
}
