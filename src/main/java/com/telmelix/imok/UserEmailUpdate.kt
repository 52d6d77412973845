package com.telmelix.imok

import androidx.compose.runtime.MutableState

// Replaces the user's e-mail address in the edited settings.
internal class UserEmailUpdate(
    private val settings: MutableState<AppSettings>,
) : (String) -> Unit {
    override fun invoke(it: String) {
            // Assigning a new copy, not mutating the old one, is what tells the state's readers to
            // recompose; every other field is kept.
            settings.value = settings.value.copy(userEmail = it)
    }
}
