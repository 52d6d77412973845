package com.telmelix.imok

import androidx.compose.runtime.MutableState

/**
 * Usable anywhere a (Boolean) -> Unit callback is expected, such as a switch's change handler.
 */
internal class SmartDetectionToggleListener(private val settingsState: MutableState<AppSettings>) : (Boolean) -> Unit {
    /**
     * Turning smart detection off never clears confidenceEnabled. A later off-then-on toggle
     * forces confidence checks back on, even if they were turned off in between.
     */
    override fun invoke(on: Boolean) {
        // Read once so both fields are derived from the same snapshot.
        val settings = settingsState.value
        // Switching this on also turns on confidence checks; switching it off leaves them as they were.
        settingsState.value = settings.copy(
            smartDetection = on,
            confidenceEnabled = if (on) true else settings.confidenceEnabled
        )
    }
}
