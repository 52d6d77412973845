/*
 * Keeps a history of game sessions as a JSON array string under one key in the "imok" preferences.
 * save() loads the full list, appends the new session, trims old entries and rewrites everything,
 * so each call costs a full read and a full write.
 */
package com.telmelix.imok

import android.content.Context

import org.json.JSONArray
import org.json.JSONObject

object GameSessionStore {
    private const val KEY = "gameSessionsJson"
    private const val NINETY_DAYS_MS: Long = 90L * 24L * 60L * 60L * 1000L

    fun save(context: Context, session: GameSession) {
        val all = load(context).toMutableList()
        all.add(session)

        // Retain only the 90 days before the newest session
        val cutoff = session.timestamp - NINETY_DAYS_MS
        // The cutoff is measured from the new session's timestamp, not from the clock. For
        // example, saving a session stamped day 100 keeps entries from day 10 onward, and entries
        // stamped later than the new one are kept too.
        val trimmed = all.filter { it.timestamp >= cutoff }

        val array = JSONArray()
        trimmed.forEach { s ->
            array.put(JSONObject().apply {
                put("gameType", s.gameType)
                put("hitCount", s.hitCount)
                put("totalFlips", s.totalFlips)
                put("repeatErrors", s.repeatErrors)
                put("engagementSeconds", s.engagementSeconds)
                put("timestamp", s.timestamp)
            })
        }
        context.getSharedPreferences("imok", Context.MODE_PRIVATE)
            .edit().putString(KEY, array.toString()).apply()
    }

    fun load(context: Context): List<GameSession> {
        val raw = context.getSharedPreferences("imok", Context.MODE_PRIVATE)
            .getString(KEY, "[]") ?: "[]"
        return try {
            val arr = JSONArray(raw)
            (0 until arr.length()).mapNotNull { i ->
                val o = arr.optJSONObject(i) ?: return@mapNotNull null
                // Missing fields fall back to defaults. A missing timestamp becomes 0, so any
                // later save with a real timestamp trims that entry away.
                GameSession(
                    gameType = o.optString("gameType", "cards"),
                    hitCount = o.optInt("hitCount", 0),
                    totalFlips = o.optInt("totalFlips", 0),
                    repeatErrors = o.optInt("repeatErrors", 0),
                    engagementSeconds = o.optInt("engagementSeconds", 0),
                    timestamp = o.optLong("timestamp", 0L)
                )
            }
        } catch (_: Exception) { emptyList() }
    }
}
