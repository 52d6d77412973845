package com.telmelix.imok

import org.json.JSONArray

/** One emergency alert as pushed by the backend: what happens, how bad, until when, and where. */
data class EmergencyAlertModel(
    val id: String,
    val event: String,
    val severity: String,
    val headline: String,
    val expiresMs: Long,
    val areas: List<EmergencyArea>,
) {
    companion object {
        /**
         * Reads a push's data map (all values are strings). `areas` is a JSON array of
         * {type, polygon: [[lat, lon], …]} or {type, centerLat, centerLon, radiusKm}.
         * Null when the id is missing or the areas don't parse, so a broken push is dropped.
         */
        fun fromData(data: Map<String, String>): EmergencyAlertModel? {
            val id = data["id"]?.takeIf { it.isNotBlank() } ?: return null
            val areas = runCatching {
                val arr = JSONArray(data["areas"] ?: "[]")
                (0 until arr.length()).map { i ->
                    val o = arr.getJSONObject(i)
                    val ring = o.optJSONArray("polygon")
                    EmergencyArea(
                        type = o.optString("type"),
                        polygon = ring?.let { r ->
                            (0 until r.length()).map { j ->
                                val p = r.getJSONArray(j)
                                doubleArrayOf(p.getDouble(0), p.getDouble(1))
                            }
                        },
                        centerLat = if (o.has("centerLat")) o.getDouble("centerLat") else null,
                        centerLon = if (o.has("centerLon")) o.getDouble("centerLon") else null,
                        radiusKm = if (o.has("radiusKm")) o.getDouble("radiusKm") else null,
                    )
                }
            }.getOrNull() ?: return null
            return EmergencyAlertModel(
                id = id,
                event = data["event"].orEmpty(),
                severity = data["severity"].orEmpty(),
                headline = data["headline"].orEmpty(),
                // Without an expiry the store would read the alert as already expired; a day keeps it.
                expiresMs = data["expiresMs"]?.toLongOrNull() ?: (System.currentTimeMillis() + 24 * 3600_000L),
                areas = areas,
            )
        }
    }
}
