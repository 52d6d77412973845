/*
 * Holds a contact's identity, reach channels, priority, enabled state and low-confidence alert
 * settings; each construction without an id draws a fresh random UUID.
 */
package com.telmelix.imok

import java.util.UUID

data class Contact(
    val id: String = UUID.randomUUID().toString(),
    val name: String,
    val email: String? = null,
    val imokUserToken: String? = null,
    val friendLinkCode: String? = null,
    val priority: Int = 1,
    val enabled: Boolean = true,
    val lowConfidenceAlertThreshold: Int = 0,
    val lowConfidenceAlertPercent: Int = LowConfAlarmStore.DEFAULT_PERCENT
)
