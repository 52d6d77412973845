/*
 * Callback for name edits that stores the new text, then clears showNameWarning so a blank-name
 * warning raised by the connect action disappears once the user types.
 */
package com.telmelix.imok

import androidx.compose.runtime.MutableState

internal class NameChangeHandler(
    private val name: MutableState<String>,
    private val showNameWarning: MutableState<Boolean>,
) : (String) -> Unit {
    override fun invoke(value: String) {
        setName(name, value)
        setShowNameWarning(showNameWarning, false)
    }
}
