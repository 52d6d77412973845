package com.telmelix.imok

import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * Pure geo math for matching a location against an emergency alert's areas:
 * "is this point inside either the alert's polygon or its circle".
 */
object EmergencyGeo {

    /** Ray-casting point-in-polygon test. Polygon is a list of [lat, lon] pairs. */
    fun isPointInPolygon(lat: Double, lon: Double, polygon: List<DoubleArray>): Boolean {
        // Fewer than three vertices enclose no area.
        if (polygon.size < 3) return false
        var inside = false
        // j trails i by one, starting at the last vertex, so the closing edge from last to first
        // is tested too.
        var j = polygon.size - 1
        for (i in polygon.indices) {
            // Short entries are skipped but j still advances, so the next edge starts from this
            // vertex.
            if (polygon[i].size < 2 || polygon[j].size < 2) { j = i; continue }
            val yi = polygon[i][0]; val xi = polygon[i][1]
            val yj = polygon[j][0]; val xj = polygon[j][1]
            // The first test guarantees yi != yj, so the division below never divides by zero.
            val crosses = ((yi > lat) != (yj > lat)) &&
                (lon < (xj - xi) * (lat - yi) / (yj - yi) + xi)
            if (crosses) inside = !inside
            j = i
        }
        return inside
    }

    /** Haversine distance in km between two lat/lon points. */
    fun distanceKm(lat1: Double, lon1: Double, lat2: Double, lon2: Double): Double {
        // Mean Earth radius in km; results are in the same unit as radiusKm.
        val r = 6371.0088
        val dLat = Math.toRadians(lat2 - lat1)
        val dLon = Math.toRadians(lon2 - lon1)
        val a = sin(dLat / 2) * sin(dLat / 2) +
            cos(Math.toRadians(lat1)) * cos(Math.toRadians(lat2)) *
            sin(dLon / 2) * sin(dLon / 2)
        // atan2 keeps the result stable when a is near 0 or 1, such as for antipodal points.
        return r * 2 * atan2(sqrt(a), sqrt(1 - a))
    }

    /** True when (lat, lon) falls inside any of the alert's areas. */
    fun isInside(lat: Double, lon: Double, alert: EmergencyAlertModel): Boolean {
        for (area in alert.areas) {
            // Unknown area types never match.
            when (area.type) {
                "polygon" -> if (area.polygon != null && isPointInPolygon(lat, lon, area.polygon)) return true
                "circle" -> {
                    val cLat = area.centerLat; val cLon = area.centerLon; val r = area.radiusKm
                    if (cLat != null && cLon != null && r != null &&
                        distanceKm(lat, lon, cLat, cLon) <= r
                    ) return true
                }
            }
        }
        return false
    }
}
