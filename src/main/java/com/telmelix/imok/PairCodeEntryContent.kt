/*
 * Renders the pairing code step from state holders owned by the caller, so each write to them
 * during a coroutine triggers recomposition. The column shows this device's code or a fallback,
 * then an input for the other code, a connect button and any error. Retry fetches a code through
 * ImOkBackend.registerPairCode. Connect sends both codes to ImOkBackend.connectPair and branches
 * on whether the pair is linked, waiting or refused.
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
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Code entry of the pairing screen: shows this device's code, takes the other
// person's code and connects the two on the server.
internal class PairCodeEntryContent(
    private val theirCodeState: MutableState<String>,
    private val myCodeState: MutableState<String?>,
    private val loadingCodeState: MutableState<Boolean>,
    private val scope: CoroutineScope,
    private val errorState: MutableState<String?>,
    private val userId: String,
    private val userName: String,
    private val connectingState: MutableState<Boolean>,
    private val onServerConnected: (String?,String?) -> Unit,
    private val connectedState: MutableState<PairConnectResult?>,
    private val waitingMessageState: MutableState<String?>,
    private val waitingState: MutableState<Boolean>,
) {
    /**
     * Must be called inside a Column because it is a ColumnScope extension.
     */
    @Composable
    fun ColumnScope.Content() {
        Text(text = stringResource(R.string.tell_loved_one_number), color = Color.White, fontWeight = FontWeight.Bold)
        val myCode: String? = myCodeState.value
        // A present code wins over the loading flag, so a finished fetch always shows the digits.
        if (myCode != null) {
            DigitCode(myCode)
        } else if (loadingCodeState.value) {
            CircularProgressIndicator(modifier = Modifier.size(40.dp), color = Gold)
            Text(text = stringResource(R.string.obtaining_code), color = White70, fontSize = 12.sp)
        } else {
            Text(text = stringResource(R.string.code_placeholder), color = White50, fontSize = 44.sp, fontWeight = FontWeight.Bold)
            // Retry appears only when there is no code and no fetch is running. The flag is set
            // and the old error cleared before launching, so the spinner replaces the button at
            // once.
            TextButton(onClick = {
                loadingCodeState.value = true
                errorState.value = null
                scope.launch {
                    try {
                        myCodeState.value = ImOkBackend.registerPairCode(userId, userName).code
                    } catch (e: Exception) {
                        errorState.value = e.message ?: "Could not obtain a code. Try again."
                    } finally {
                        // Runs on success and failure alike, so the screen always leaves the
                        // spinner for either the code or Retry.
                        loadingCodeState.value = false
                    }
                }
            }) { Text("Retry") }
        }
        Text(text = stringResource(R.string.enter_loved_one_number), color = Color.White, fontWeight = FontWeight.Bold)
        DigitCodeInput(
            theirCodeState.value,
            { v ->
                theirCodeState.value = v.filter { it.isDigit() }.take(4)
            },
        )
        // Enabled only with four digits, an own code and no request running. This prevents double
        // submits and a click before a code exists.
        PrimaryTextButton(text = "CONNECT", enabled = theirCodeState.value.length == 4 && myCodeState.value != null && !connectingState.value, onClick = {
            connectingState.value = true
            errorState.value = null
            scope.launch {
                try {
                    val result = ImOkBackend.connectPair(userId, myCodeState.value!!, theirCodeState.value, userName)
                    // A linked result is checked before waiting, so it takes precedence if both
                    // flags are set.
                    if (result.linked) {
                        connectedState.value = result
                        onServerConnected(result.contactName,result.contactUserId)
                    } else if (result.waiting) {
                        waitingMessageState.value = result.message
                        waitingState.value = true
                        // Polling gets the same scope and the connected and waiting holders, so
                        // its outcome lands in this screen's state.
                        pollForPairing(scope,userId,onServerConnected,waitingState,connectedState)
                    } else {
                        errorState.value = result.error ?: "Connection failed."
                    }
                } catch (e: Exception) {
                    errorState.value = e.message ?: "Connection failed. Try again."
                } finally {
                    // Clears the busy flag in every branch, including errors, which enables the
                    // button again.
                    connectingState.value = false
                }
            }
        })
        // Shows the latest fetch or connect error, which is cleared at the start of each new
        // attempt.
        errorState.value?.let { error ->
            Text(text = error, color = AlertRed, fontSize = 12.sp, textAlign = TextAlign.Center)
        }
    }

}
