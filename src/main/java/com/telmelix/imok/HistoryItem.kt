/*
 * Holds one history entry as an immutable value; omitted ids get a new random UUID, and only name
 * and timestamp are required.
 */
package com.telmelix.imok

import java.util.UUID

data class HistoryItem(
    val id: String = UUID.randomUUID().toString(),
    val name: String,
    val timestamp: Long,
    val source: String = "manual",
    val isSelf: Boolean = false,
    val isAlert: Boolean = false,
    val isWellnessPoll: Boolean = false,
    val confidenceScore: Double? = null,
    val latitude: Double? = null,
    val longitude: Double? = null
)
