/*
 * Holds one on/off flag per signal source; the cognitive signal defaults to off.
 */
package com.telmelix.imok

data class ConfidenceSettings(
    val screenSignal: Boolean,
    val heartSignal: Boolean,
    val stepSignal: Boolean,
    val activitySignal: Boolean,
    val locationSignal: Boolean,
    val carSignal: Boolean,
    val cognitiveSignal: Boolean = false
)
