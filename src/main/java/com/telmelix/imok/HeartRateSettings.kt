/*
 * Renders the heart rate settings rows in a column and writes toggle changes back to the shared
 * state as a copied settings value.
 */
package com.telmelix.imok

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
internal fun ColumnScope.HeartRateSettings(settings: MutableState<AppSettings>) {
    SwitchRow(
        "Heart Rate Monitoring",
        settings.value.heartRateMonitoring,
        onCheckedChange = { settings.value = settings.value.copy(heartRateMonitoring = it) }
    )
    // Threshold rows only show values here, and only while monitoring is on.
    if (settings.value.heartRateMonitoring) {
        ValueRow("Low Threshold", "${settings.value.heartRateLow} bpm")
        ValueRow("High Threshold", "${settings.value.heartRateHigh} bpm")
    }
}
