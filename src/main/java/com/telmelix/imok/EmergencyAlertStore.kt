/*
 * Keeps active emergency alerts as a JSON array string under one key in the private "imok"
 * preferences. add and remove both start from active(), so they work on a list with expired and
 * malformed entries already dropped, then rewrite the whole array through save(). As a result,
 * expired alerts leave storage only when the next add or remove happens.
 */
package com.telmelix.imok

import android.content.Context
import android.content.SharedPreferences

import org.json.JSONArray
import org.json.JSONObject

/** Keeps the set of currently-active emergency alerts in shared preferences.
 *  Alerts past their expiry are dropped on read. */
object EmergencyAlertStore {
    private const val PREFS = "imok"
    private const val KEY = "emergencyActive"

    data class Stored(
        val id: String,
        val event: String,
        val severity: String,
        val headline: String,
        val expiresMs: Long,
    )

    private fun prefs(context: Context): SharedPreferences = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    /** Active (non-expired) stored alerts. */
    fun active(context: Context): List<Stored> {
        val now = System.currentTimeMillis()
        val raw = prefs(context).getString(KEY, "[]") ?: "[]"
        return try {
            val arr = JSONArray(raw)
            (0 until arr.length()).mapNotNull { i ->
                val o = arr.optJSONObject(i) ?: return@mapNotNull null
                // A missing expiresMs reads as 0, which is never after now, so an entry without an
                // expiry counts as expired and is dropped.
                val expires = o.optLong("expiresMs", 0L)
                if (expires <= now) null
                else Stored(
                    id = o.optString("id"),
                    event = o.optString("event"),
                    severity = o.optString("severity"),
                    headline = o.optString("headline"),
                    expiresMs = expires,
                )
            }
        } catch (_: Exception) {
            // If the stored string fails to parse, the result is an empty list, and the next add
            // or remove overwrites that string.
            emptyList()
        }
    }

    fun add(context: Context, model: EmergencyAlertModel) {
        val current = active(context).toMutableList()
        // A duplicate id is ignored, so the copy already stored keeps its fields and its expiry.
        if (current.any { it.id == model.id }) return
        current.add(Stored(model.id, model.event, model.severity, model.headline, model.expiresMs))
        save(context, current)
    }

    fun remove(context: Context, id: String) {
        save(context, active(context).filterNot { it.id == id })
    }

    private fun save(context: Context, list: List<Stored>) {
        val arr = JSONArray()
        list.forEach { s ->
            arr.put(JSONObject().apply {
                put("id", s.id)
                put("event", s.event)
                put("severity", s.severity)
                put("headline", s.headline)
                put("expiresMs", s.expiresMs)
            })
        }
        prefs(context).edit().putString(KEY, arr.toString()).apply()
    }
}
