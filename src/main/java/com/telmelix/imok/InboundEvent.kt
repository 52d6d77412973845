/*
 * Converts a feed entry to and from an org.json object. toJson writes only the optional fields
 * that are set. fromJson turns missing, JSON-null, blank or literal "null" values back into null.
 * A missing timestamp falls back to the time of parsing.
 */
package com.telmelix.imok

import org.json.JSONObject

/**
 * One feed entry.
 */
data class InboundEvent(
    val kind: String,
    val senderName: String = "",
    val fromUserId: String? = null,
    val source: String = "manual",
    val score: Double? = null,
    val baselineScore: Double? = null,
    val baselineLabel: String? = null,
    val lastManualCheckIn: Long? = null,
    val latitude: Double? = null,
    val longitude: Double? = null,
    val mediaType: String? = null,
    val timestamp: Long = System.currentTimeMillis(),
) {
    /**
     * Null fields are left out rather than written as JSON null, so fromJson's has/isNull checks
     * read them back as null.
     */
    fun toJson(): JSONObject = JSONObject().apply {
        put("kind", kind)
        put("senderName", senderName)
        fromUserId?.let { put("fromUserId", it) }
        put("source", source)
        score?.let { put("score", it) }
        baselineScore?.let { put("baselineScore", it) }
        baselineLabel?.let { put("baselineLabel", it) }
        lastManualCheckIn?.let { put("lastManualCheckIn", it) }
        latitude?.let { put("latitude", it) }
        longitude?.let { put("longitude", it) }
        mediaType?.let { put("mediaType", it) }
        put("timestamp", timestamp)
    }

    companion object {
        /**
         * optString gives an empty string for a missing key, so ifBlank maps it to null. The
         * "null" check catches an explicit JSON null that was read as text.
         */
        fun fromJson(o: JSONObject) = InboundEvent(
            kind = o.optString("kind"),
            senderName = o.optString("senderName"),
            fromUserId = o.optString("fromUserId").ifBlank { null }?.takeIf { it != "null" },
            source = o.optString("source", "manual"),
            score = if (o.has("score") && !o.isNull("score")) o.optDouble("score") else null,
            baselineScore = if (o.has("baselineScore") && !o.isNull("baselineScore")) {
                // The isNull guard keeps an explicit JSON null from being parsed as a number.
                o.optDouble("baselineScore")
            } else {
                null
            },
            baselineLabel = o.optString("baselineLabel").ifBlank { null }?.takeIf { it != "null" },
            lastManualCheckIn = if (o.has("lastManualCheckIn") && !o.isNull("lastManualCheckIn")) {
                // Without the has check, optLong would return 0 for a missing key, and that 0
                // could not be told apart from a real value.
                o.optLong("lastManualCheckIn")
            } else {
                null
            },
            latitude = if (o.has("latitude") && !o.isNull("latitude")) o.optDouble("latitude") else null,
            longitude = if (o.has("longitude") && !o.isNull("longitude")) o.optDouble("longitude") else null,
            mediaType = o.optString("mediaType").ifBlank { null }?.takeIf { it != "null" },
            timestamp = o.optLong("timestamp", System.currentTimeMillis()),
        )
    }
}
