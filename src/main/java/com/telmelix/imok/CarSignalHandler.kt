package com.telmelix.imok

import androidx.compose.runtime.MutableState

/**
 * Toggle callback that copies the current settings with only carSignal changed.
 */
internal class CarSignalHandler(
    private val state: MutableState<AppSettings>
) : (Boolean) -> Unit {
    override fun invoke(it: Boolean) {
        // Reads the settings when toggled, so the copy never starts from an older value.
        writeSettings(state, readSettings(state).copy(carSignal = it))
    }
}
