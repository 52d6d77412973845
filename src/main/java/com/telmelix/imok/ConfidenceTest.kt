package com.telmelix.imok

/**
 * Score with its top signal, whether the alarm would fire (score under the threshold), and the full
 * list of named signal values.
 */
data class ConfidenceTest(
    val score: Double,
    val topSignal: String,
    val alarmFired: Boolean,
    val signalCount: Int,
    val signals: List<Pair<String, Double>>
)
