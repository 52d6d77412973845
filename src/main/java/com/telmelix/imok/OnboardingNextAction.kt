package com.telmelix.imok

import androidx.compose.runtime.MutableState

/** Moves onboarding on to the setup page. */
internal class OnboardingNextAction(
    private val page: MutableState<String>,
) : () -> Unit {
    /**
     * Sets the page key to "setup". This key must match the value the page switch checks, or
     * navigation goes nowhere.
     */
    override fun invoke() {
        page.value = "setup"
    }
}
