package com.telmelix.imok

import java.net.HttpURLConnection
import java.net.URL
import org.json.JSONArray
import org.json.JSONObject

/**
 * Fire-and-forget HTTP client for the I'm OK backend.
 *
 * Network failures in [post] and [ping] are swallowed so the on-device app is
 * never crashed by the backend.
 */
object BackendClient {

    private val baseUrl get() = System.getProperty("imok.backend") ?: "https://backend.example"

    /** POST a confidence sample to the backend. */
    fun postConfidence(
        userId: String,
        score: Double,
        baseline: Double?,
        label: String?,
        lastManualCheckIn: Long?,
        quietHoursMask: Int? = null,
        tzOffsetMinutes: Int? = null
    ) {
        val body = JSONObject().apply {
            put("userId", userId)
            put("score", score)
            baseline?.let { put("baselineScore", it) }
            label?.let { put("baselineLabel", it) }
            // Milliseconds are divided by 1000.0 so the backend receives seconds as a fractional
            // number, e.g. 1500 ms becomes 1.5.
            lastManualCheckIn?.let { put("lastManualCheckIn", it / 1000.0) }
            quietHoursMask?.let { put("quietHoursMask", it) }
            tzOffsetMinutes?.let { put("tzOffsetMinutes", it) }
        }
        post("/api/notify/confidence", body)
    }

    /**
     * POST a check-in event to the backend. The last manual check-in is sent
     * in seconds.
     */
    fun postCheckin(
        userId: String,
        userName: String?,
        source: String,
        score: Double?,
        lastManualCheckIn: Long?,
        baseline: Double?
    ) {
        val body = JSONObject().apply {
            put("userId", userId)
            userName?.let { put("userName", it) }
            put("checkInSource", source)
            score?.let { put("confidenceScore", it) }
            lastManualCheckIn?.let { put("lastManualCheckIn", it / 1000.0) }
            baseline?.let { put("baselineConfidenceScore", it) }
        }
        post("/api/notify/checkin", body)
    }

    /**
     * POST an alert (by default a missed check-in) together with the contacts
     * to notify. Every contact is notified via push, and via email when it has
     * an address.
     */
    fun postAlert(
        userId: String,
        userName: String?,
        contacts: List<ContactLite>,
        score: Double?,
        baseline: Double?,
        alertType: String = "missed_checkin",
        message: String = run {
            // A null or blank name falls back to "Your loved one", so the default message never
            // starts with an empty subject.
            val subject = userName?.takeIf { it.isNotBlank() } ?: "Your loved one"
            "$subject missed a check-in. Please check on them."
        },
        lat: Double? = null,
        lon: Double? = null
    ) {
        val arr = JSONArray()
        contacts.forEach { c ->
            arr.put(JSONObject().apply {
                put("name", c.name)
                c.email?.let { put("email", it) }
                c.imokUserToken?.let { put("imokUserToken", it) }
                // Push is always listed; email is added only when the contact has an address,
                // matching the email key written just above.
                val via = JSONArray()
                via.put("push")
                if (c.email != null) via.put("email")
                put("notifyVia", via)
            })
        }
        val body = JSONObject().apply {
            put("userId", userId)
            put("alertType", alertType)
            put("message", message)
            put("contacts", arr)
            score?.let { put("confidenceScore", it) }
            baseline?.let { put("baselineConfidenceScore", it) }
            // Location is sent only when both coordinates are present; a lone latitude or
            // longitude is dropped.
            if (lat != null && lon != null) {
                put("location", JSONObject().apply {
                    put("latitude", lat); put("longitude", lon)
                })
            }
        }
        post("/api/notify/alert", body)
    }

    fun postEmergencyAck(userId: String, alertId: String, status: String) {
        val body = JSONObject().apply {
            put("userId", userId)
            put("alertId", alertId)
            put("status", status)
        }
        post("/api/emergency/ack", body)
    }

    /**
     * Ping the backend's /health endpoint. Returns true when it responds 2xx
     * with a body containing "status":"ok". Any error, timeout or non-2xx
     * response returns false.
     */
    fun ping(): Boolean {
        return try {
            val url = URL("$baseUrl/health")
            val conn = (url.openConnection() as HttpURLConnection).apply {
                requestMethod = "GET"
                connectTimeout = 10000
                readTimeout = 10000
            }
            val code = conn.responseCode
            var ok = false
            // The body is read only for 2xx codes. For error codes, reading inputStream would
            // throw, which the catch would also turn into false.
            if (code in 200..299) {
                val text = conn.inputStream.use { it.readBytes().decodeToString() }
                // This is a plain substring match, so whitespace such as "status": "ok" does not
                // count as healthy.
                ok = text.contains("\"status\":\"ok\"")
            }
            // Any exception before this point skips disconnect and lands in the catch below.
            conn.disconnect()
            ok
        } catch (e: Exception) {
            false
        }
    }

    /**
     * This returns Unit and discards the response, so callers cannot tell whether the backend
     * accepted the request.
     */
    private fun post(path: String, body: JSONObject) {
        try {
            val url = URL("$baseUrl$path")
            val conn = (url.openConnection() as HttpURLConnection).apply {
                requestMethod = "POST"
                doOutput = true
                connectTimeout = 15000
                readTimeout = 15000
                setRequestProperty("Content-Type", "application/json")
            }
            try {
                conn.outputStream.use { it.write(body.toString().toByteArray(Charsets.UTF_8)) }
                // For non-2xx responses inputStream throws, so those failures are swallowed by the
                // catch like network errors.
                conn.inputStream.use { it.readBytes() } // drain so the request completes
            } finally {
                conn.disconnect()
            }
        } catch (e: Exception) {
            // Best-effort: swallow all failures so the local app is never affected.
        }
    }
}
