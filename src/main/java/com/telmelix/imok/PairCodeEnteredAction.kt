/*
 * Stores each entered pairing code in shared state, replacing the previous value.
 */
package com.telmelix.imok

import androidx.compose.runtime.MutableState

internal class PairCodeEnteredAction(
    private val theirCode: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(it: String) {
        theirCode.value = it
    }
}
