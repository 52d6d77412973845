package com.telmelix.imok

import android.content.Context
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Asks for the Health Connect permissions first when they are missing; otherwise runs the test.
internal fun healthPermissionClick(
    scope: CoroutineScope,
    context: Context,
    healthPermissionLauncher: ManagedActivityResultLauncher<Set<String>, Set<String>>,
    settingsState: MutableState<AppSettings>,
    testResultState: MutableState<ConfidenceTest>
): () -> Unit = {
                        scope.launch {
                            if (HealthConnectManager.isAvailable(context) && !HealthConnectManager.grantedAll(context)) {
                                // This click only requests permissions and does not run the test
                                // afterwards.
                                healthPermissionLauncher.launch(HealthConnectManager.PERMISSIONS)
                            } else {
                                // This also runs when Health Connect is unavailable, so the test
                                // must cope without health permissions.
                                // The result is stored only after the suspending test finishes,
                                // inside the launched coroutine.
                                testResultState.value = runConfidenceTest(context, settingsState.value)
                            }
                        }
                    }
