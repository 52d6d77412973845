/*
 * Saves a list of ContactLite as one JSON array string in the private "imok" preferences and
 * rebuilds the list on load. Save leaves out null fields, and load treats missing, blank or "null"
 * fields as null, so round trips keep nulls.
 */
package com.telmelix.imok

import android.content.Context

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

object ContactStore {
    /**
     * Preferences key holding the whole serialized array.
     */
    private const val KEY = "contactsJson"

    @Throws(JSONException::class)
    fun save(context: Context, contacts: List<ContactLite>) {
        val arr = JSONArray()
        contacts.forEach {
            val o = JSONObject()
            o.put("name", it.name)
            // Null fields are left out rather than written as JSON null.
            if (it.imokUserToken != null) o.put("imokUserToken", it.imokUserToken)
            if (it.email != null) o.put("email", it.email)
            arr.put(o)
        }
        // apply() updates the in-memory preferences at once, so a later load sees the data before
        // the disk write finishes.
        context.getSharedPreferences("imok", Context.MODE_PRIVATE)
            .edit()
            .putString(KEY, arr.toString())
            .apply()
    }

    fun load(context: Context): List<ContactLite> {
        // With nothing saved, the "[]" default parses to an empty list.
        val raw = context.getSharedPreferences("imok", Context.MODE_PRIVATE)
            .getString(KEY, "[]")
        return try {
            val arr = JSONArray(raw)
            buildList {
                for (i in 0 until arr.length()) {
                    // Array entries that are not objects are skipped.
                    val o = arr.optJSONObject(i) ?: continue
                    add(
                        ContactLite(
                            name = o.optString("name", "Loved One"),
                            imokUserToken = o.optString("imokUserToken").takeIf { it.isNotBlank() && it != "null" },
                            email = o.optString("email").takeIf { it.isNotBlank() && it != "null" }
                        )
                    )
                }
            }
        } catch (_: Exception) {
            // Any parse failure gives an empty list instead of throwing.
            emptyList()
        }
    }
}
