package com.telmelix.imok

import androidx.compose.runtime.MutableState

// Replaces the second field of the edited settings.
internal class SettingsSecondFieldUpdate(
    private val localState: MutableState<AppSettings>,
) : (String) -> Unit {
    override fun invoke(it: String) {
            val current = localState.value
            // Passes the first field back unchanged so that the positional argument lands in the
            // second field.
            localState.value = current.copy(current.component1(), it)
    }
}
