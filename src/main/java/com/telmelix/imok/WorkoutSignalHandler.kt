package com.telmelix.imok

import androidx.compose.runtime.MutableState

/**
 * Toggle callback that copies the current settings with only heartSignal changed.
 */
internal class WorkoutSignalHandler(
    private val state: MutableState<AppSettings>
) : (Boolean) -> Unit {
    override fun invoke(it: Boolean) {
        // Settings are read at each toggle, so values written since construction are kept.
        writeSettings(state, readSettings(state).copy(heartSignal = it))
    }
}
