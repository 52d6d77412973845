package com.telmelix.imok

import androidx.compose.runtime.MutableState

// Replaces the user's phone number in the edited settings.
internal class UserPhoneUpdate(
    private val settings: MutableState<AppSettings>,
) : (String) -> Unit {
    override fun invoke(it: String) {
            // A new copy keeps every other field and notifies readers of the state.
            settings.value = settings.value.copy(userPhone = it)
    }
}
