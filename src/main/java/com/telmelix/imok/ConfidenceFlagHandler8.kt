package com.telmelix.imok

import androidx.compose.runtime.MutableState

/**
 * Toggle callback that copies the current settings with only settingAt26 changed.
 */
private class ConfidenceFlagHandler8(
    private val state: MutableState<AppSettings>
) : (Boolean) -> Unit {
    override fun invoke(it: Boolean) {
        writeSettings(state, readSettings(state).copy(settingAt26 = it))
    }
}
