/*
 * Renders the safety section as a titled card with a switch for locationSharing on the shared
 * settings state, followed by a short explanatory note.
 */
package com.telmelix.imok

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.sp

internal class SettingsSafetyItem(private val settings: MutableState<AppSettings>) {
    @Composable
    operator fun invoke(item: LazyItemScope) {
        SectionCard(title = "SAFETY") {
            // Writes back a copy with only locationSharing changed, leaving the other settings as
            // they were.
            SwitchRow(
                label = "Share Location in Alerts",
                checked = settings.value.locationSharing,
                onCheckedChange = { on -> settings.value = settings.value.copy(locationSharing = on) }
            )
            Text("When enabled, your location is included in emergency alerts.", color = White50, fontSize = 12.sp)
        }
    }
}
