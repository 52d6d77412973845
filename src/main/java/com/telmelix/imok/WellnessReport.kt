package com.telmelix.imok

// A contact with their reported score, last manual check-in and computed baseline.
data class WellnessReport(
    val contactName: String,
    val contactUserId: String? = null,
    val score: Double?,
    val disallowed: Boolean = false,
    val unreachable: Boolean = false,
    val lastManualCheckIn: Long? = null,
    val baselineScore: Double? = null,
    val baselineLabel: String? = null,
)
