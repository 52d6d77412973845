/*
 * Runs the onboarding connect step: it checks the name, saves name and email into settings, then
 * pairs the two codes with ImOkBackend in a coroutine. The result picks the next page: "connected"
 * on an immediate link, "waiting" with polling started, or an error message written to
 * pairingError. isConnecting is true for the whole request.
 */
package com.telmelix.imok

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class OnboardingConnectAction(
    private val onSettingsChange: (AppSettings) -> Unit,
    private val settings: AppSettings,
    private val scope: CoroutineScope,
    private val name: MutableState<String>,
    private val showNameWarning: MutableState<Boolean>,
    private val email: MutableState<String>,
    private val isConnecting: MutableState<Boolean>,
    private val pairingError: MutableState<String?>,
    private val userId: String,
    private val onServerPaired: (String?, String?) -> Unit,
    private val myCode: MutableState<String?>,
    private val theirCode: MutableState<String>,
    private val connectedName: MutableState<String?>,
    private val connectedUserId: MutableState<String?>,
    private val page: MutableState<String>,
    private val waitingMessage: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        // A name that is empty or only whitespace stops here: the warning flag is raised, and
        // nothing is saved or sent.
        if (getName(name).isBlank()) {
            setShowNameWarning(showNameWarning, true)
            return
        }
        // Settings are saved before the network call, so they are kept even if pairing later
        // fails.
        onSettingsChange(settings.copy(userName = getName(name), userEmail = getEmail(email)))

        setIsConnecting(isConnecting, true)
        setPairingError(pairingError, null)
        scope.launch {
            try {
                // This assumes a code was already fetched; a null myCode throws here and is
                // reported through the catch below.
                val myCodeValue = getMyCode(myCode)!!
                val result = ImOkBackend.connectPair(
                    userId = userId,
                    myCode = myCodeValue,
                    theirCode = getTheirCode(theirCode),
                    userName = getName(name),
                )
                if (result.linked) {
                    setConnectedName(connectedName, result.contactName)
                    setConnectedUserId(connectedUserId, result.contactUserId)
                    onServerPaired(result.contactName, result.contactUserId)
                    page.value = "connected"
                } else if (result.waiting) {
                    setWaitingMessage(waitingMessage, result.message)
                    page.value = "waiting"
                    pollForPairing(scope, userId, onServerPaired, page, connectedName, connectedUserId)
                } else {
                    // The result is neither linked nor waiting, so the backend's error text is
                    // shown, or a fixed message if it is null.
                    setPairingError(pairingError, result.error ?: "Connection failed.")
                }
            } catch (e: Exception) {
                setPairingError(pairingError, e.message ?: "Connection failed. Try again.")
            } finally {
                // This runs after success, failure or exception, so the connecting flag never
                // stays set.
                setIsConnecting(isConnecting, false)
            }
        }
    }
}
