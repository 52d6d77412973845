/*
 * Renders the pairing part of onboarding as a composable called with a column scope. It reads and
 * writes MutableState objects that the caller owns and also passes on to the action objects it
 * builds. The top row collects name and e-mail beside an animated button bound to a no-op action.
 * Below that, the user's own code is shown, shown as loading, or offered for retry, and the other
 * person's code is typed in. The connect button hands nearly all of that state, plus settings and
 * callbacks, to OnboardingConnectAction. Back sets the shared page value to "setup".
 */
package com.telmelix.imok

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CoroutineScope

/** Name/e-mail entry and code pairing section of the onboarding screen. */
class OnboardingPairContent(private val theirCode: MutableState<String>, private val page: MutableState<String>, private val name: MutableState<String>, private val showNameWarning: MutableState<Boolean>, private val email: MutableState<String>, private val myCode: MutableState<String?>, private val codeLoading: MutableState<Boolean>, private val scope: CoroutineScope, private val pairingError: MutableState<String?>, private val userId: String, private val isConnecting: MutableState<Boolean>, private val onSettingsChange: (AppSettings) -> Unit, private val settings: AppSettings, private val onServerPaired: (String?, String?) -> Unit, private val connectedName: MutableState<String?>, private val connectedUserId: MutableState<String?>, private val waitingMessage: MutableState<String?>) {
    @Composable
    operator fun invoke(columnScope: ColumnScope) {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
                Column(modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                        // While showNameWarning is true the heading turns red and reads as a
                        // prompt; the same flag is passed to the name handler along with name.
                        Text(if (showNameWarning.value) "Enter your name" else "What's your name?", color = if (showNameWarning.value) AlertRed else Color.White, fontWeight = FontWeight.Bold)
                        // remember keyed on the two state objects keeps one handler across
                        // recompositions and builds a new one only when a different state object
                        // is supplied.
                        OutlinedTextField(value = name.value, onValueChange = remember(name, showNameWarning) { NameChangeHandler(name, showNameWarning) }, label = { Text("Name") }, singleLine = true, colors = darkTextFieldColors())
                        OutlinedTextField(value = email.value, label = { Text("Email") }, keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email), singleLine = true, colors = darkTextFieldColors(), onValueChange = remember(email) { EmailChangeHandler(email) })
                    }
                ImOkAnimatedButton(163, 6, NoOpAction)
            }
        Text(stringResource(R.string.tell_loved_one_number), color = Color.White, fontWeight = FontWeight.Bold)
        // The three branches exclude each other: a received code wins even if codeLoading is still
        // true, loading alone shows a spinner, and otherwise a placeholder and a Retry button
        // start a fresh code request that carries the current name.
        if (myCode.value != null) {
            DigitCode(myCode.value!!)
        } else if (codeLoading.value) {
            CircularProgressIndicator(modifier = Modifier.size(40.dp), color = Gold)
            Text(stringResource(R.string.obtaining_code), fontSize = 12.sp, color = White70)
        } else {
            Text(stringResource(R.string.code_placeholder), fontSize = 44.sp, fontWeight = FontWeight.Bold, color = White50)
            TextButton(onClick = OnboardingCodeRequestAction(scope, codeLoading, myCode, pairingError, userId, name)) { Text("Retry") }
        }
        Text(stringResource(R.string.enter_loved_one_number), color = Color.White, fontWeight = FontWeight.Bold)
        DigitCodeInput(theirCode.value, remember(theirCode) { TheirCodeChangeHandler(theirCode) })
        // Enabled only with exactly four typed characters, an own code present and no connection
        // in progress. For example, "123" leaves it disabled as CONNECT, while four digits with a
        // blank name change the label to the name prompt.
        PrimaryTextButton(if (name.value.isBlank() && theirCode.value.length == 4)
                "Enter Your Name" else "CONNECT", theirCode.value.length == 4 && myCode.value != null && !isConnecting.value, onClick = OnboardingConnectAction(onSettingsChange, settings, scope, name, showNameWarning, email, isConnecting, pairingError, userId, onServerPaired, myCode, theirCode, connectedName, connectedUserId, page, waitingMessage))
        // Any non-null pairingError is shown here, whoever set it; null hides the line.
        pairingError.value?.let {
            Text(it, fontSize = 12.sp, color = AlertRed, textAlign = TextAlign.Center)
        }
        TextButton(onClick = remember(page) { SetSetupPage(page) }) { Text("Back") }
    }
}
