package com.telmelix.imok

/** The pairing code the backend assigned to this user. */
data class PairCodeResult(val code: String)
