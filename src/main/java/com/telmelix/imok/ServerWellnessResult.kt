/*
 * Immutable value holding a sent flag, optional current and baseline scores, a baseline label and
 * a message.
 */
package com.telmelix.imok

data class ServerWellnessResult(
    val sent: Boolean,
    val score: Double?,
    val baselineScore: Double?,
    val baselineLabel: String?,
    val message: String?
)
