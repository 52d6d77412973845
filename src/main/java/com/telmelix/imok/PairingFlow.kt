package com.telmelix.imok

import android.content.Context
import android.content.Intent
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/** How often a waiting pairing asks the backend whether the other side has connected. */
private const val PAIR_POLL_MS = 2_000L

/** Onboarding form: the name is read now, so a name typed before Retry goes with the request. */
internal fun requestPairCode(
    scope: CoroutineScope,
    codeLoading: MutableState<Boolean>,
    myCode: MutableState<String?>,
    pairingError: MutableState<String?>,
    userId: String,
    name: MutableState<String>,
) = requestPairCode(scope, codeLoading, myCode, pairingError, userId, getName(name))

/** Asks the backend for this user's own pairing code; loading shows until it answers. */
internal fun requestPairCode(
    scope: CoroutineScope,
    loadingCode: MutableState<Boolean>,
    myCode: MutableState<String?>,
    error: MutableState<String?>,
    userId: String,
    userName: String,
) {
    // Both are set before launching so the same frame already shows the spinner instead of Retry
    // or an old error.
    loadingCode.value = true
    error.value = null
    scope.launch {
        try {
            myCode.value = ImOkBackend.registerPairCode(userId, userName).code
        } catch (e: Exception) {
            error.value = e.message ?: "Could not obtain a code. Try again."
        } finally {
            // Clears loading after success and failure alike, so Retry reappears when no code came
            // back.
            loadingCode.value = false
        }
    }
}

/**
 * Onboarding form: polls until the other side links, then shows "connected", but only if the
 * waiting page is still up (the user may have gone back or on to setup meanwhile).
 */
internal fun pollForPairing(
    scope: CoroutineScope,
    userId: String,
    onServerPaired: (String?, String?) -> Unit,
    page: MutableState<String>,
    connectedName: MutableState<String?>,
    connectedUserId: MutableState<String?>,
) = pollUntilLinked(scope, userId) { result ->
    onServerPaired(result.contactName, result.contactUserId)
    // Checked at the moment of the link: if the user went back to "pair" or on to "setup", the
    // page is left as it is.
    if (page.value == "waiting") {
        setConnectedName(connectedName, result.contactName)
        setConnectedUserId(connectedUserId, result.contactUserId)
        // The contact is stored before the page changes, so the connected page has the name on its
        // first frame.
        page.value = "connected"
    }
}

/** Pair screen form: the same poll; the result shows only while the screen is still waiting. */
internal fun pollForPairing(
    scope: CoroutineScope,
    userId: String,
    onServerConnected: (String?, String?) -> Unit,
    waiting: MutableState<Boolean>,
    connected: MutableState<PairConnectResult?>,
) = pollUntilLinked(scope, userId) { result ->
    onServerConnected(result.contactName, result.contactUserId)
    // The result is stored only if the screen still waits; the contact is reported above either
    // way.
    if (waiting.value) {
        connected.value = result
        waiting.value = false
    }
}

// The link is made on the server whether or not the user still watches, so the poll runs until
// linked (the contact is added either way) and stops only when the screen's scope is cancelled.
// A failed poll is retried on the next round.
private fun pollUntilLinked(scope: CoroutineScope, userId: String, onLinked: (PairConnectResult) -> Unit) {
    scope.launch {
        while (true) {
            // The delay comes first, so the first check is 2 s after the wait begins and every
            // later one 2 s after the previous ends.
            delay(PAIR_POLL_MS)
            val result = try {
                ImOkBackend.checkPairStatus(userId)
            } catch (e: kotlinx.coroutines.CancellationException) {
                // Cancellation is rethrown so leaving the screen ends the loop; the general catch
                // below would otherwise swallow it and keep polling.
                throw e
            } catch (_: Exception) {
                // Goes back to the delay, so a failing backend is asked once per round, never in a
                // tight loop.
                continue
            }
            if (result.linked) {
                onLinked(result)
                // One link ends the poll; a further pairing needs a new poll.
                return@launch
            }
        }
    }
}

/** Opens the share sheet with a message that carries the app's install link. */
internal fun launchShare(context: Context) {
    // Built from the running app's own package name.
    val link = "https://play.google.com/store/apps/details?id=${context.packageName}"
    val send = Intent(Intent.ACTION_SEND).apply {
        type = "text/plain"
        putExtra(Intent.EXTRA_TEXT, "Install I'm OK so we can look out for each other, then link up with me: $link")
    }
    // A null title leaves the chooser's title to the system; NEW_TASK lets a non-Activity context
    // start it.
    context.startActivity(Intent.createChooser(send, null).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
}
