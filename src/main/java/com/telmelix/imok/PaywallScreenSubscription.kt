/*
 * Suspends until subscription polling returns, then calls the subscribed callback.
 */
package com.telmelix.imok

import android.content.Context

internal suspend fun awaitSubscription(
    context: Context,
    onSubscribed: () -> Unit,
) {
    pollSubscriptionStatus(context)
    onSubscribed()
}
