/*
 * Packs the arguments for requestPairCode into a zero-argument click handler, so a button can ask
 * for a pairing code without knowing which state it updates.
 */
package com.telmelix.imok

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

/** Asks for a new pairing code for this user. */
internal class PairRequestCodeAction(
    private val scope: CoroutineScope,
    private val loadingCode: MutableState<Boolean>,
    private val myCode: MutableState<String?>,
    private val error: MutableState<String?>,
    private val userId: String,
    private val userName: String,
) : () -> Unit {
    /**
     * userId and userName are fixed when the action is built, so a different user needs a new
     * instance.
     */
    override fun invoke() {
        requestPairCode(
            scope = scope,
            loadingCode = loadingCode,
            myCode = myCode,
            error = error,
            userId = userId,
            userName = userName,
        )
    }
}
