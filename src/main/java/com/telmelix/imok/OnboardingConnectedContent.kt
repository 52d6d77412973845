/*
 * Shows the onboarding step that confirms a link with another person and lets the user go on to
 * setup. The class keeps two state holders shared with its caller. It reads connectedName to build
 * the heading, and it passes page to the Next button, whose OnboardingNextAction writes "setup"
 * into it.
 */
package com.telmelix.imok

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.material.icons.filled.CheckCircle

internal class OnboardingConnectedContent(
    private val page: MutableState<String>,
    private val connectedName: MutableState<String?>,
) {
    @Composable
    operator fun invoke(scope: ColumnScope) {
        Icon(Icons.Default.CheckCircle, null, Modifier.size(64.dp), SuccessGreen)
        // A null name falls back to the fixed text, so the heading reads "Connected with Loved
        // One!" until a name is stored.
        Text(
            text = "Connected with ${connectedName.value ?: "Loved One"}!",
            color = Color.White,
            fontSize = 24.sp,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center,
        )
        Text(stringResource(R.string.notified_if_help), color = White70, textAlign = TextAlign.Center)
        PrimaryTextButton(
            text = "Next",
            onClick = OnboardingNextAction(page),
        )
    }
}
