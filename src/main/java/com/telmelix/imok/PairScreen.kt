/*
 * Lets a user link another contact by exchanging codes: it asks for this device's code on entry,
 * then shows one of three bodies chosen from its remembered states. Every state is held with
 * remember, so it survives recomposition but starts over each time the screen enters composition.
 * The states are handed to the content and action classes, which read and write them directly.
 */
package com.telmelix.imok

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** Links one more loved one by code, the same way onboarding does. */
@Composable
fun PairScreen(
    userId: String,
    userName: String,
    onServerPaired: (String?, String?) -> Unit,
    onBack: () -> Unit,
) {
    // Requests and the poll run in this scope, so leaving the screen stops them.
    val scope = rememberCoroutineScope()
    val theirCode = remember { mutableStateOf("") }
    // Stays null while the code request runs or after it fails; requestPairCode fills it from the
    // backend's answer.
    val myCode = remember { mutableStateOf<String?>(null) }
    val loadingCode = remember { mutableStateOf(false) }
    val error = remember { mutableStateOf<String?>(null) }
    val connecting = remember { mutableStateOf(false) }
    // Set by the pair-screen form of pollForPairing, and only while waiting is still true.
    val connected = remember { mutableStateOf<PairConnectResult?>(null) }
    val waitingMessage = remember { mutableStateOf<String?>(null) }
    // If this is already false when the poll finds the link, the poll's callback still runs but
    // connected stays null.
    val waiting = remember { mutableStateOf(false) }

    // This device's own code is asked for as soon as the screen opens.
    LaunchedEffect(Unit) { PairRequestCodeAction(scope, loadingCode, myCode, error, userId, userName).invoke() }

    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Row(Modifier.padding(bottom = 8.dp), verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = onBack, content = SharedComposables.backIcon)
            // weight(1f) gives the title whatever width of the row is left after the back button.
            Text(stringResource(R.string.link_up_with_loved_one), color = Color.White, fontSize = 22.sp, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
        }
        when {
            // Tested before waiting: the poll writes connected before clearing waiting, so the
            // connected body wins in the moment both are set.
            connected.value != null -> PairConnectedContent(onBack, connected).invoke(this)
            waiting.value -> PairWaitingContent(waiting, waitingMessage).invoke(this)
            else -> with(
                PairCodeEntryContent(
                    theirCode, myCode, loadingCode, scope, error, userId, userName, connecting, onServerPaired,
                    connected, waitingMessage, waiting,
                ),
            ) { Content() }
        }
    }
}
