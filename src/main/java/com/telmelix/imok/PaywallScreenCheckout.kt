/*
 * Fetches a checkout bundle for the stored user id and the selected plan. It writes the bundle or
 * an error message into Compose state.
 */
package com.telmelix.imok

import android.content.Context
import androidx.compose.runtime.MutableState

internal suspend fun loadCheckout(
    context: Context,
    selectedPlan: MutableState<String?>,
    bundle: MutableState<CheckoutBundle?>,
    errorMessage: MutableState<String?>,
    isWorking: MutableState<Boolean>,
) {
    try {
        val userId = PushApi.userId(context)
        bundle.value = fetchCheckoutBundle(userId, selectedPlan.value)
    } catch (e: Throwable) {
        // Uses a fixed message when the exception has no localized text.
        errorMessage.value = e.localizedMessage ?: "Couldn't reach payment service. Try again."
    } finally {
        // Runs on both success and failure, so the busy flag is always cleared.
        isWorking.value = false
    }
}
