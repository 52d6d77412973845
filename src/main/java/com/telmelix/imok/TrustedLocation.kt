/*
 * Named circular area with a random default id, where coordinates of exactly 0.0, 0.0 count as
 * unset.
 */
package com.telmelix.imok

import java.util.UUID

data class TrustedLocation(
    val id: String = UUID.randomUUID().toString(),
    val name: String,
    val latitude: Double = 0.0,
    val longitude: Double = 0.0,
    val radiusMeters: Int = 250,
    val isEnabled: Boolean = true
) {
    val hasCoordinates: Boolean get() = latitude != 0.0 || longitude != 0.0
}
