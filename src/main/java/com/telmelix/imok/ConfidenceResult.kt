/*
 * Total score, strongest signal name ("none" if none), and every signal.
 */
package com.telmelix.imok

data class ConfidenceResult(
    val score: Double,
    val topSignal: String,
    val signals: List<SignalScore>,
)
