package com.telmelix.imok

import androidx.compose.runtime.MutableState

/**
 * Toggle callback that copies the current settings with only settingAt23 changed.
 */
private class ConfidenceFlagHandler4(
    private val state: MutableState<AppSettings>
) : (Boolean) -> Unit {
    override fun invoke(it: Boolean) {
        writeSettings(state, readSettings(state).copy(settingAt23 = it))
    }
}
