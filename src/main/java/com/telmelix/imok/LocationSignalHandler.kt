package com.telmelix.imok

import androidx.compose.runtime.MutableState

/**
 * Toggle callback that copies the current settings with only locationSignal changed.
 */
internal class LocationSignalHandler(
    private val state: MutableState<AppSettings>
) : (Boolean) -> Unit {
    override fun invoke(it: Boolean) {
        writeSettings(state, readSettings(state).copy(locationSignal = it))
    }
}
