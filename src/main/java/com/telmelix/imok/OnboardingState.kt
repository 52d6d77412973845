/*
 * Wraps reads and writes of Compose MutableState holders in plain functions, so callers pass a
 * state and a new value instead of touching value themselves. Each write goes straight to the
 * holder, so every composable reading it recomposes. The two extension functions turn a page state
 * into the waiting page's button actions.
 */
package com.telmelix.imok

import androidx.compose.runtime.MutableState

// Reads and writes of the onboarding, pairing and trusted-location states.
internal fun getName(name: MutableState<String>): String = name.value
internal fun setName(name: MutableState<String>, value: String) { name.value = value }
internal fun getEmail(email: MutableState<String>): String = email.value
internal fun setEmail(email: MutableState<String>, value: String) { email.value = value }
/**
 * Null until requestPairCode's backend call answers; a failed call leaves it null and sets the
 * error text instead.
 */
internal fun getMyCode(myCode: MutableState<String?>): String? = myCode.value
internal fun getTheirCode(theirCode: MutableState<String>): String = theirCode.value
internal fun setTheirCode(theirCode: MutableState<String>, value: String) { theirCode.value = value }
internal fun setShowNameWarning(state: MutableState<Boolean>, value: Boolean) { state.value = value }
internal fun setIsConnecting(state: MutableState<Boolean>, value: Boolean) { state.value = value }
internal fun setPairingError(state: MutableState<String?>, value: String?) { state.value = value }
internal fun setConnectedName(state: MutableState<String?>, value: String?) { state.value = value }
internal fun setConnectedUserId(state: MutableState<String?>, value: String?) { state.value = value }
internal fun setWaitingMessage(state: MutableState<String?>, value: String?) { state.value = value }
/**
 * pollForPairing reads this same holder and moves it to "connected" only while its value is still
 * "waiting".
 */
internal fun setPage(page: MutableState<String>, value: String) { page.value = value }
internal fun setShowAddLocation(state: MutableState<Boolean>, value: Boolean) { state.value = value }

// The two buttons of the waiting page: back to the code entry, or on to setup without waiting.
internal fun MutableState<String>.showPairPage() = SetPairPage(this).invoke()
internal fun MutableState<String>.showSetupPage() = SetSetupPage(this).invoke()
