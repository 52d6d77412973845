/*
 * Wraps a JSON-over-HTTP backend for pairing users, listing linked contacts, sending confidence,
 * check-in and SOS notifications, requesting wellness checks and fetching media check-ins. Most
 * public suspend functions build a JSONObject body or a query path and pass it through postJson or
 * getJson into request, which makes a blocking HttpURLConnection call on Dispatchers.IO and parses
 * the reply. The media file download opens its own connection because it returns raw bytes, not
 * JSON. A non-2xx reply becomes an IllegalStateException, except in healthCheck and
 * mediaCheckInTypes, which catch failures and return false or an empty set.
 */
package com.telmelix.imok

import android.content.Context
import java.io.BufferedReader
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

object ImOkBackend {
    /**
     * A getter rather than a stored value, so the imok.backend system property is re-read on every
     * request and a change applies to the next call; when it is unset the built-in default host is
     * used.
     */
    private val baseUrl get() = System.getProperty("imok.backend") ?: "https://api.sample-host.example"

    fun getOrCreateUserId(context: Context): String = PushApi.userId(context)

    suspend fun registerPairCode(userId: String, userName: String?): PairCodeResult {
        val body = JSONObject().apply {
            put("userId", userId)
            // A null or blank name is left out of the body entirely rather than sent as an empty
            // string.
            if (!userName.isNullOrBlank()) put("userName", userName)
        }
        val json = postJson("/api/pair/register", body)
        // getString throws if the reply has no "code", so a successful status without a code still
        // fails instead of producing an empty pair code.
        return PairCodeResult(code = json.getString("code"))
    }

    suspend fun connectPair(
        userId: String,
        myCode: String,
        theirCode: String,
        userName: String?
    ): PairConnectResult {
        val body = JSONObject().apply {
            put("userId", userId)
            put("myCode", myCode)
            put("theirCode", theirCode)
            if (!userName.isNullOrBlank()) put("userName", userName)
        }
        return postJson("/api/pair/connect", body).toPairConnectResult()
    }

    suspend fun checkPairStatus(userId: String): PairConnectResult =
        getJson("/api/pair/status/$userId").toPairConnectResult()

    suspend fun healthCheck(): Boolean {
        return try {
            // Any failure, whether network, non-2xx status or malformed JSON, reports false
            // instead of throwing; only a status of exactly "ok" counts as healthy.
            getJson("/health").optString("status") == "ok"
        } catch (_: Exception) {
            false
        }
    }

    suspend fun getLinkedContacts(userId: String): List<ServerContact> {
        val json = getJson("/api/contacts/$userId")
        // A reply without a "contacts" array yields an empty list rather than an error.
        val arr = json.optJSONArray("contacts") ?: JSONArray()
        return buildList {
            for (i in 0 until arr.length()) {
                // Entries that are not JSON objects are skipped, so the list can be shorter than
                // the array.
                val row = arr.optJSONObject(i) ?: continue
                // Each field turns blank text and the text "null" into Kotlin null, since
                // optString can render a JSON null as that word.
                add(
                    ServerContact(
                        contactUserId = row.optString("contact_user_id").takeIf { it.isNotBlank() && it != "null" },
                        contactName = row.optString("contact_name").takeIf { it.isNotBlank() && it != "null" },
                        contactEmail = row.optString("contact_email").takeIf { it.isNotBlank() && it != "null" },
                        status = row.optString("status").takeIf { it.isNotBlank() && it != "null" }
                    )
                )
            }
        }
    }

    suspend fun storeConfidenceScore(
        userId: String,
        score: Double,
        baselineScore: Double?,
        baselineLabel: String?,
        lastManualCheckIn: Long?,
        message: String?
    ) {
        val body = JSONObject().apply {
            put("userId", userId)
            put("score", score)
            baselineScore?.let { put("baselineScore", it) }
            baselineLabel?.let { put("baselineLabel", it) }
            // Epoch milliseconds become fractional seconds, for example 1500 ms is sent as 1.5.
            lastManualCheckIn?.let { put("lastManualCheckIn", it / 1000.0) }
            message?.let { put("scoreMessage", it) }
        }
        // The response body is ignored; only a non-2xx status has an effect, as an exception
        // thrown from request.
        postJson("/api/notify/confidence", body)
    }

    suspend fun sendCheckInNotification(
        userId: String,
        userName: String?,
        checkInSource: String,
        confidenceScore: Double?,
        lastManualCheckIn: Long?,
        baselineConfidenceScore: Double?
    ) {
        val body = JSONObject().apply {
            put("userId", userId)
            if (!userName.isNullOrBlank()) put("userName", userName)
            put("checkInSource", checkInSource)
            confidenceScore?.let { put("confidenceScore", it) }
            lastManualCheckIn?.let { put("lastManualCheckIn", it / 1000.0) }
            baselineConfidenceScore?.let { put("baselineConfidenceScore", it) }
        }
        postJson("/api/notify/checkin", body)
    }

    suspend fun sendAlert(
        userId: String,
        userName: String?,
        contacts: List<Contact>,
        lat: Double? = null,
        lon: Double? = null
    ) {
        val contactsArray = JSONArray()
        // Disabled contacts are dropped first, so if every contact is disabled the alert carries
        // an empty contacts array.
        contacts.filter { it.enabled }.forEach { contact ->
            contactsArray.put(JSONObject().apply {
                put("name", contact.name)
                contact.email?.let { put("email", it) }
                contact.imokUserToken?.let { put("imokUserToken", it) }
                // Push is always requested, and email is added only when the contact has an
                // address, giving ["push","email"] or just ["push"].
                val notifyVia = JSONArray().apply {
                    put("push")
                    if (contact.email != null) put("email")
                }
                put("notifyVia", notifyVia)
            })
        }

        val body = JSONObject().apply {
            put("userId", userId)
            put("alertType", "manual_sos")
            // A null or blank userName falls back to the generic phrase in the alert text.
            put("message", "${userName.orEmpty().ifBlank { "Your loved one" }} needs help. Please check on them immediately.")
            put("contacts", contactsArray)
            // Location is attached only when both coordinates are present; a lone latitude or
            // longitude is dropped.
            if (lat != null && lon != null) {
                put("location", JSONObject().apply {
                    put("latitude", lat)
                    put("longitude", lon)
                })
            }
        }
        postJson("/api/notify/alert", body)
    }

    suspend fun requestWellnessCheck(fromUserId: String, toUserId: String): ServerWellnessResult {
        val body = JSONObject().apply {
            put("fromUserId", fromUserId)
            put("toUserId", toUserId)
        }
        val json = postJson("/api/notify/wellness-check", body)
        // Missing fields default to false or null instead of failing, so a sparse reply still
        // produces a result.
        return ServerWellnessResult(
            sent = json.optBoolean("sent", false),
            score = json.optDoubleOrNull("score"),
            baselineScore = json.optDoubleOrNull("baselineScore"),
            baselineLabel = json.optString("baselineLabel").takeIf { it.isNotBlank() && it != "null" },
            message = json.optString("message").takeIf { it.isNotBlank() && it != "null" }
        )
    }

    private fun JSONObject.toPairConnectResult(): PairConnectResult = PairConnectResult(
        linked = optBoolean("linked", false),
        waiting = optBoolean("waiting", false),
        contactUserId = optString("contactUserId").takeIf { it.isNotBlank() && it != "null" },
        contactName = optString("contactName").takeIf { it.isNotBlank() && it != "null" },
        message = optString("message").takeIf { it.isNotBlank() && it != "null" },
        error = optString("error").takeIf { it.isNotBlank() && it != "null" }
    )

    private fun JSONObject.optDoubleOrNull(name: String): Double? =
        if (has(name) && !isNull(name)) optDouble(name) else null

    suspend fun mediaCheckInTypes(userId: String, contactUserId: String): Set<String> {
        // The try covers the request and the parsing, so any failure reads to callers as no media
        // being available.
        return try {
            val json = getJson(
                "/api/media/checkin?userId=$userId&contactUserId=$contactUserId"
            )
            val arr = json.optJSONArray("media") ?: JSONArray()
            buildSet {
                for (i in 0 until arr.length()) {
                    val row = arr.optJSONObject(i) ?: continue
                    val type = row.optString("type")
                    // Blank types are skipped and the set merges duplicates, so two "audio" rows
                    // give one entry.
                    if (type.isNotBlank()) add(type)
                }
            }
        } catch (_: Exception) {
            emptySet()
        }
    }

    /**
     * Does not use request because the reply is binary; the whole file is read into memory as a
     * ByteArray.
     */
    suspend fun downloadMediaCheckIn(userId: String, contactUserId: String, type: String): ByteArray = withContext(Dispatchers.IO) {
        val url = URL(
            "$baseUrl/api/media/checkin/file?userId=$userId&contactUserId=$contactUserId&type=$type"
        )
        val conn = (url.openConnection() as HttpURLConnection).apply {
            requestMethod = "GET"
            connectTimeout = 30_000
            readTimeout = 30_000
        }
        val code = conn.responseCode
        // On a non-2xx status the connection is closed and an IllegalStateException naming the
        // code is thrown without reading any body.
        if (code !in 200..299) {
            conn.disconnect()
            error("Media download failed ($code)")
        }
        val bytes = conn.inputStream.use { it.readBytes() }
        conn.disconnect()
        bytes
    }

    private suspend fun postJson(path: String, body: JSONObject): JSONObject = request("POST", path, body)

    private suspend fun getJson(path: String): JSONObject = request("GET", path, null)

    /**
     * Shared by every JSON call: it opens the connection, optionally writes the body, then picks
     * the success or error stream from the status code and parses the text as a JSONObject.
     */
    private suspend fun request(method: String, path: String, body: JSONObject?): JSONObject = withContext(Dispatchers.IO) {
        val conn = (URL("$baseUrl$path").openConnection() as HttpURLConnection).apply {
            requestMethod = method
            connectTimeout = 30_000
            readTimeout = 30_000
            setRequestProperty("Accept", "application/json")
        }

        if (body != null) {
            // doOutput and the content type must be set before outputStream is opened, because
            // opening it connects the request.
            conn.doOutput = true
            conn.setRequestProperty("Content-Type", "application/json")
            conn.outputStream.use { it.write(body.toString().toByteArray(Charsets.UTF_8)) }
        }

        val code = conn.responseCode
        // HttpURLConnection delivers error bodies on errorStream, which can be null; the fallback
        // to inputStream then throws an IOException for the error status.
        val stream = if (code in 200..299) conn.inputStream else conn.errorStream ?: conn.inputStream
        val text = stream.bufferedReader(Charsets.UTF_8).use(BufferedReader::readText)
        // An empty body becomes an empty object so opt reads return defaults, while non-JSON text
        // throws a JSONException.
        val json = if (text.isBlank()) JSONObject() else JSONObject(text)

        if (code !in 200..299) {
            // Uses the server's "error" text when present, otherwise a message such as "Server
            // error 503".
            error(json.optString("error").ifBlank { "Server error $code" })
        }
        json
    }
}
