/*
 * Shows a confirmation with the connected contact's name and a Done button that hands control back
 * to the caller. It reads the shared connected result on each recomposition. It forwards clicks,
 * through PairDoneAction, to the onBack callback given at construction.
 */
package com.telmelix.imok

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** Success panel for the pairing screen. */
internal class PairConnectedContent(
    private val onBack: () -> Unit,
    private val connected: MutableState<PairConnectResult?>,
) {
    @Composable
    operator fun invoke(scope: ColumnScope) {
        Icon(Icons.Default.CheckCircle, null, Modifier.size(64.dp), SuccessGreen)
        // When connected holds null, the heading falls back to "Connected with Loved One!".
        Text(
            text = "Connected with ${connected.value?.contactName ?: "Loved One"}!",
            color = Color.White,
            fontSize = 22.sp,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center,
        )
        PrimaryTextButton(
            text = "Done",
            onClick = PairDoneAction(onBack),
        )
    }
}
