/*
 * Holds a contact's name with an optional user token and email.
 */
package com.telmelix.imok

data class ContactLite(
    val name: String,
    val imokUserToken: String?,
    val email: String?
)
