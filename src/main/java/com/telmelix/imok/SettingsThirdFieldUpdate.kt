package com.telmelix.imok

import androidx.compose.runtime.MutableState

// Replaces the third field of the edited settings.
internal class SettingsThirdFieldUpdate(
    private val localState: MutableState<AppSettings>,
) : (String) -> Unit {
    override fun invoke(it: String) {
            val current = localState.value
            // The first two fields are passed through unchanged, so only the third positional
            // field takes the new value.
            localState.value = current.copy(current.component1(), current.component2(), it)
    }
}
