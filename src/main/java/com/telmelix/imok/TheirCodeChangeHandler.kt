/*
 * Wraps the other person's pairing code state as a string callback that stores each edit via
 * setTheirCode.
 */
package com.telmelix.imok

import androidx.compose.runtime.MutableState

internal class TheirCodeChangeHandler(
    private val theirCode: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(value: String) {
        setTheirCode(theirCode, value)
    }
}
