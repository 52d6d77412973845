/*
 * Bundles everything needed to fetch this user's pairing code into a no-argument callback that
 * forwards it unchanged to requestPairCode.
 */
package com.telmelix.imok

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

internal class OnboardingCodeRequestAction(
    private val scope: CoroutineScope,
    private val codeLoading: MutableState<Boolean>,
    private val myCode: MutableState<String?>,
    private val pairingError: MutableState<String?>,
    private val userId: String,
    private val name: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        // State holders are passed rather than their values, so requestPairCode gets the same
        // MutableState objects the screen uses.
        requestPairCode(scope, codeLoading, myCode, pairingError, userId, name)
    }
}
