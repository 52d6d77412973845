package com.telmelix.imok

/** Per-signal score with its availability. */
data class SignalScore(val name: String, val score: Double, val available: Boolean)
