/*
 * Shows a suspend card whose single button toggles a pause of check-ins, stored in
 * AppSettings.suspendedUntil as an epoch-millisecond deadline, where null means not suspended.
 */
package com.telmelix.imok

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
internal fun LazyItemScope.SuspendSection(settings: MutableState<AppSettings>) {
    SectionCard("SUSPEND") {
        // 86400000 ms is 24 × 3600 × 1000, so a press at time T stores T + 86400000, and a second
        // press sets the value back to null whatever time remains.
        TextButton(
            onClick = {
                // Toggle: suspend for 24 hours, or clear an existing suspension
                val newSuspendedUntil = if (settings.value.suspendedUntil == null) System.currentTimeMillis() + 86400000L else null
                settings.value = settings.value.copy(suspendedUntil = newSuspendedUntil)
            }
        ) {
            // Label and color follow the same null test: Suspend in Gold when unset, Resume in
            // SuccessGreen when set.
            Text(if (settings.value.suspendedUntil == null) "Suspend Check-ins" else "Resume Check-ins", color = if (settings.value.suspendedUntil == null) Gold else SuccessGreen)
        }
    }
}
