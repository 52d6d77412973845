package com.telmelix.imok

/** Keys and ids needed to present a checkout for a subscription. */
data class CheckoutBundle(
    val publishableKey: String,
    val customerId: String,
    val ephemeralKey: String,
    val clientSecret: String,
    val subscriptionId: String,
)
