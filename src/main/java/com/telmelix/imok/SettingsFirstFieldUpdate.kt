package com.telmelix.imok

import androidx.compose.runtime.MutableState

// Replaces the first field of the edited settings.
internal class SettingsFirstFieldUpdate(
    private val localState: MutableState<AppSettings>,
) : (String) -> Unit {
    override fun invoke(it: String) {
            // The single positional argument replaces only the first field; the others keep their
            // current values.
            localState.value = localState.value.copy(it)
    }
}
