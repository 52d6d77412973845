/*
 * Shows the waiting state of the pairing screen: a spinner, the current waiting message and a
 * cancel button. It shares waiting and waitingMessage with its caller. The cancel button clears
 * both through PairWaitingResetAction, which sets waiting to false.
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

/** Waiting panel for the pairing screen. */
internal class PairWaitingContent(
    private val waiting: MutableState<Boolean>,
    private val waitingMessage: MutableState<String?>,
) {
    @Composable
    operator fun invoke(scope: ColumnScope) {
        CircularProgressIndicator(Modifier.size(48.dp), Gold)
        // A null message shows the default text, which is also what appears after a cancel clears
        // the message.
        Text(
            text = waitingMessage.value ?: "Waiting for your loved one...",
            color = Color.White,
            fontSize = 20.sp,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center,
        )
        Text(stringResource(R.string.ask_them_to_connect), color = White70, textAlign = TextAlign.Center)
        // The note says Connected only appears after the server confirms the link, while this
        // panel itself only reads local state.
        Text("This screen will only show Connected after the server confirms the link.", color = White50, fontSize = 12.sp, textAlign = TextAlign.Center)
        TextButton(PairWaitingResetAction(waiting, waitingMessage), content = SharedComposables.cancelLabel)
    }
}
