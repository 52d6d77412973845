/*
 * Mirrors a contact record from the server; every field may be null.
 */
package com.telmelix.imok

data class ServerContact(
    val contactUserId: String?,
    val contactName: String?,
    val contactEmail: String?,
    val status: String?,
)
