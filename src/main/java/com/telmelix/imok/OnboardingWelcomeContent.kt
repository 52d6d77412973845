/*
 * Draws the onboarding welcome page inside a Column: an animated button whose press does nothing,
 * a description, then three actions. Sharing an install link goes through launchShare with the
 * given Context. The other two buttons only write "pair" or "setup" into the shared page state,
 * which leaves the choice of the next screen to the caller reading that state.
 */
package com.telmelix.imok

import android.content.Context
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Link
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
internal fun ColumnScope.OnboardingWelcomeContent(
    page: MutableState<String>,
    context: Context,
) {
    // Only the two numeric arguments and an empty press handler are passed, so this button is
    // decorative here.
    ImOkAnimatedButton(378, 6, onPress = {})
    Text(
        stringResource(R.string.welcome_description),
        color = White70,
        fontSize = 14.sp,
    )
    Spacer(Modifier.height(24.dp))

    // Share an install link with a loved one.
    PrimaryButton(
        text = "Send Loved One Link to Install",
        icon = Icons.Default.Share,
        onClick = { launchShare(context) },
    )

    // Pair with a loved one by code, or go straight to setup.
    OutlinedGoldButton(
        text = "Link Up with Loved One",
        icon = Icons.Default.Link,
        onClick = { setPage(page, "pair") },
    )
    // Skips pairing and goes to "setup".
    TextButton(onClick = { setPage(page, "setup") }) {
        Text(stringResource(R.string.skip), color = White70)
    }
}
