// A JVM name of its own: payments-core ships DefaultPaymentAuthenticatorRegistryKt, whose
// access$paymentSheetAuthenticators(boolean, Context) the SDK calls; one same-named class would shadow the other.
@file:JvmName("AppPaymentAuthenticatorRegistryKt")

package com.stripe.android.payments.core.authentication

import com.stripe.android.model.StripeIntent

/**
 * Resolves the PaymentSheet authenticators reflectively when requested, and
 * degrades to an empty map when they are absent or the lookup fails.
 */
@Suppress("UNCHECKED_CAST")
internal fun paymentSheetAuthenticators(
    includePaymentSheetAuthenticators: Boolean,
): Map<Class<out StripeIntent.NextActionData>, PaymentAuthenticator<StripeIntent>> {
    return try {
        // The flag is checked inside the try, but the empty result does not depend on it.
        if (!includePaymentSheetAuthenticators) {
            emptyMap()
        } else {
            // Kotlin object singletons expose their sole instance through a static INSTANCE field,
            // which get(null) reads.
            val instance =
                Class.forName("com.stripe.android.paymentsheet.PaymentSheetAuthenticators")
                    .getDeclaredField("INSTANCE")
            val singleton = instance.get(null)
            val get = singleton.javaClass.getDeclaredMethod("get").invoke(singleton)
            get as Map<Class<out StripeIntent.NextActionData>, PaymentAuthenticator<StripeIntent>>
        }
    } catch (_: Exception) {
        // Catching every exception covers a missing class, field or method, and a failed cast, and
        // degrades to no authenticators.
        emptyMap()
    }
}
