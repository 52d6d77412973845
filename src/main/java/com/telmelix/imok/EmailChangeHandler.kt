/*
 * Wraps the email MutableState as a string callback that stores each edit through setEmail.
 */
package com.telmelix.imok

import androidx.compose.runtime.MutableState

internal class EmailChangeHandler(
    private val email: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(value: String) {
        setEmail(email, value)
    }
}
