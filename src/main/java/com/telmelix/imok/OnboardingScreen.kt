package com.telmelix.imok

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

/**
 * First run: welcome, pairing by code (with its waiting and connected pages), then the check-in
 * schedule. The page key is "" for the welcome page, else "pair", "waiting", "connected" or "setup".
 */
@Composable
fun OnboardingScreen(
    settings: MutableState<AppSettings>,
    userId: String,
    onServerPaired: (String?, String?) -> Unit,
    onDone: () -> Unit,
) {
    // Taken during composition and passed to the welcome page, which needs it to start the share
    // chooser.
    val context = LocalContext.current
    // Pairing runs in this scope, so leaving onboarding stops a poll that is still waiting.
    val scope = rememberCoroutineScope()
    // All state below survives recomposition but is lost when onboarding leaves the composition;
    // "" shows the welcome page.
    val page = remember { mutableStateOf("") }
    // Name and e-mail are read from settings only on first composition; later changes to settings
    // do not refresh them.
    val name = remember { mutableStateOf(settings.value.userName) }
    val email = remember { mutableStateOf(settings.value.userEmail) }
    val showNameWarning = remember { mutableStateOf(false) }
    // Null until the backend answers; once set it is kept when the user leaves the pair page and
    // returns.
    val myCode = remember { mutableStateOf<String?>(null) }
    val codeLoading = remember { mutableStateOf(false) }
    val theirCode = remember { mutableStateOf("") }
    val pairingError = remember { mutableStateOf<String?>(null) }
    val isConnecting = remember { mutableStateOf(false) }
    val connectedName = remember { mutableStateOf<String?>(null) }
    val connectedUserId = remember { mutableStateOf<String?>(null) }
    val waitingMessage = remember { mutableStateOf<String?>(null) }

    // The own code is asked for once the pair page opens; Retry asks again after a failure.
    LaunchedEffect(page.value) {
        // The two checks keep a return to "pair" (for example from "waiting") from asking again
        // when a code is already held or a request is still running.
        if (page.value == "pair" && myCode.value == null && !codeLoading.value) {
            // The request is launched in the screen scope, not the effect's coroutine, so a page
            // change does not cancel it.
            OnboardingCodeRequestAction(scope, codeLoading, myCode, pairingError, userId, name).invoke()
        }
    }

    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Any key not listed falls through to the welcome page.
        when (page.value) {
            "pair" -> OnboardingPairContent(
                theirCode, page, name, showNameWarning, email, myCode, codeLoading, scope, pairingError, userId,
                isConnecting, { settings.value = it }, settings.value, onServerPaired, connectedName, connectedUserId,
                waitingMessage,
            ).invoke(this)
            "waiting" -> OnboardingWaitingContent(page, waitingMessage).invoke(this)
            "connected" -> OnboardingConnectedContent(page, connectedName).invoke(this)
            "setup" -> OnboardingSetupPage(settings, onDone)
            else -> OnboardingWelcomeContent(page, context)
        }
    }
}

/** The check-in schedule, then the start of the app proper. */
@Composable
private fun ColumnScope.OnboardingSetupPage(settings: MutableState<AppSettings>, onDone: () -> Unit) {
    SharedComposables.setupCheckInHeader(this)
    SectionCard(stringResource(R.string.checkin_schedule)) { CheckInModeRows(settings) }
    PrimaryTextButton(
        text = stringResource(R.string.start_using_imok),
        onClick = remember(settings, onDone) {
            // Remembered on settings and onDone, so a new onDone gives a new action instead of a
            // stale one.
            SetupScheduleDoneAction(onSettingsChange = { settings.value = it }, onDone, settings)
        },
    )
}
