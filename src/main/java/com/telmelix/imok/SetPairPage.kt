/*
 * Callable that switches the shared page state to the "pair" value.
 */
package com.telmelix.imok

import androidx.compose.runtime.MutableState

class SetPairPage(private val page: MutableState<String>) : () -> Unit {
    override fun invoke() {
        page.value = "pair"
    }
}
