/*
 * Holds the flags, contact identity and optional message or error from a pairing request.
 */
package com.telmelix.imok

data class PairConnectResult(
    val linked: Boolean,
    val waiting: Boolean,
    val contactUserId: String?,
    val contactName: String?,
    val message: String?,
    val error: String?,
)
