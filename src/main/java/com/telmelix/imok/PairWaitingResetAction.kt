/*
 * Cancels a pairing wait by setting waiting to false and clearing the waiting message.
 */
package com.telmelix.imok

import androidx.compose.runtime.MutableState

internal class PairWaitingResetAction(
    private val waiting: MutableState<Boolean>,
    private val waitingMessage: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        waiting.value = false
        waitingMessage.value = null
    }
}
