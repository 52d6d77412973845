/*
 * Renders the low-power section as a titled card with one switch and a note below it; the switch
 * reads and writes lowPower on the shared settings state.
 */
package com.telmelix.imok

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Battery2Bar
import androidx.compose.material.icons.filled.BatteryFull
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.sp

internal class SettingsLowPowerItem(private val settings: MutableState<AppSettings>) {
    @Composable
    operator fun invoke(item: LazyItemScope) {
        SectionCard(title = "LOW POWER MODE") {
            // Toggling stores a copy of the settings with only lowPower changed, so every reader
            // of this state sees the new value; the icon follows the current flag.
            SwitchRow(
                label = "Low Power Mode",
                checked = settings.value.lowPower,
                onCheckedChange = { on -> settings.value = settings.value.copy(lowPower = on) },
                icon = if (settings.value.lowPower) Icons.Default.Battery2Bar else Icons.Default.BatteryFull
            )
            Text(
                "Reduces battery usage by slowing background checks and disabling animations. All safety features remain active.",
                color = White50, fontSize = 12.sp
            )
        }
    }
}
