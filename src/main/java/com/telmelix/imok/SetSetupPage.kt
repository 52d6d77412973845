/*
 * Callable that switches the shared page state back to the "setup" value.
 */
package com.telmelix.imok

import androidx.compose.runtime.MutableState

class SetSetupPage(private val page: MutableState<String>) : () -> Unit {
    override fun invoke() {
        page.value = "setup"
    }
}
