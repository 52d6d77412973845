/*
 * Queues inbound events as a JSON array string in shared preferences. add appends one event, and
 * drain returns the stored events and resets the array. One lock guards both, so an append cannot
 * slip in between a drain's read and its reset.
 */
package com.telmelix.imok

import android.content.Context
import org.json.JSONArray

// Persists inbound events in shared preferences until they are drained.
object PendingInbox {
    private const val PREFS = "imok"
    private const val KEY = "pendingInbox"
    private val lock = Any()

    fun add(context: Context, e: InboundEvent) = synchronized(lock) {
        val sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        val arr = JSONArray(sp.getString(KEY, "[]"))
        arr.put(e.toJson())
        sp.edit().putString(KEY, arr.toString()).apply()
    }

    fun drain(context: Context): List<InboundEvent> = synchronized(lock) {
        val sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        val arr = JSONArray(sp.getString(KEY, "[]"))
        // Resets the store before parsing, so each event is handed out only once.
        sp.edit().putString(KEY, "[]").apply()
        buildList {
            for (i in 0 until arr.length()) {
                arr.optJSONObject(i)?.let { add(InboundEvent.fromJson(it)) }
            }
        }
    }
}
