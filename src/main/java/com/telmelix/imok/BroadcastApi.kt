package com.telmelix.imok

import android.content.Context
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

object BroadcastApi {
    private const val PREFS = "imok"
    private const val KEY_LAST_SEEN = "lastSeenBroadcastId"
    private val baseUrl get() = System.getProperty("imok.backend") ?: "https://alerts.example"

    /// Fetches the current broadcast and returns it only when it is unseen (id greater
    /// than the last one this device saw), or null otherwise. Any network, parse, or
    /// HTTP failure returns null so the caller just skips the notice.
    suspend fun fetchUnseen(context: Context): BroadcastMsg? = withContext(Dispatchers.IO) {
        try {
            // Both timeouts are 12 seconds; a stalled server ends in the catch and yields null.
            val conn = (URL("$baseUrl/api/broadcast/latest").openConnection() as HttpURLConnection).apply {
                requestMethod = "GET"; connectTimeout = 12000; readTimeout = 12000
            }
            // Any status other than 200, including redirects, is treated as no broadcast.
            if (conn.responseCode != 200) { conn.disconnect(); return@withContext null }
            val text = conn.inputStream.bufferedReader().use { it.readText() }
            conn.disconnect()

            val root = JSONObject(text)
            // A JSON null id means nothing is posted; getInt alone would throw here.
            if (root.isNull("id")) return@withContext null
            val id = root.getInt("id")
            // With nothing saved, last seen is 0, so any positive id counts as unseen.
            val lastSeen = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getInt(KEY_LAST_SEEN, 0)
            // Ids are compared numerically, so a newer broadcast must carry a larger id.
            if (id <= lastSeen) return@withContext null   // already shown

            val title = if (root.has("title") && !root.isNull("title")) root.getString("title") else null
            val body = root.optString("body", "")
            // A missing or blank body is never shown, even with a title.
            if (body.isBlank()) return@withContext null
            BroadcastMsg(id = id, title = title, body = body)
        } catch (_: Exception) {
            null
        }
    }

    /// Marks a broadcast as seen so it is not shown again (persists the id).
    fun markSeen(context: Context, id: Int) {
        // Overwrites unconditionally; passing a smaller id makes older broadcasts unseen again.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putInt(KEY_LAST_SEEN, id).apply()
    }
}
