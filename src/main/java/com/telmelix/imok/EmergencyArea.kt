package com.telmelix.imok

/** A single affected geographic area of an emergency alert. */
data class EmergencyArea(
    val type: String,               // "polygon" | "circle"
    val polygon: List<DoubleArray>?,// ring of [lat, lon] pairs
    val centerLat: Double?,
    val centerLon: Double?,
    val radiusKm: Double?,
)
