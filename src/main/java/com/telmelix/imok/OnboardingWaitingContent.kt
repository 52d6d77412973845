/*
 * Shows the onboarding step where the user waits for the other person to connect, with a spinner
 * and instructions. The heading comes from the shared waitingMessage state. The two buttons move
 * the flow by acting on the shared page state: one goes back to pairing and one goes forward to
 * setup.
 */
package com.telmelix.imok

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal class OnboardingWaitingContent(
    private val page: MutableState<String>,
    private val waitingMessage: MutableState<String?>,
) {
    @Composable
    operator fun invoke(scope: ColumnScope) {
        CircularProgressIndicator(Modifier.size(48.dp), Gold)
        // While waitingMessage is null the default waiting text is shown, and any stored message
        // replaces it.
        Text(
            text = waitingMessage.value ?: "Waiting for your loved one...",
            color = Color.White,
            fontSize = 20.sp,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center,
        )
        Text(stringResource(R.string.ask_them_to_connect), color = White70, textAlign = TextAlign.Center)
        Text(stringResource(R.string.connected_appears_after), color = White50, fontSize = 12.sp, textAlign = TextAlign.Center)
        TextButton({page.showPairPage()}, content = SharedComposables.waitingBackLabel)
        // Skipping goes on to setup even though no connection has been confirmed.
        TextButton({page.showSetupPage()}, content = SharedComposables.waitingSkipLabel)
    }
}
