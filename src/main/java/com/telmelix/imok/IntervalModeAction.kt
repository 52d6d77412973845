/*
 * Builds a handler that stores a copy of the current settings with checkInMode set to Interval.
 */
package com.telmelix.imok

import androidx.compose.runtime.MutableState

internal fun intervalModeAction(state: MutableState<AppSettings>): () -> Unit = {
    updateSettings(state, currentSettings(state).copy(checkInMode = CheckInMode.Interval))
}
