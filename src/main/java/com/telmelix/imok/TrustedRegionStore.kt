package com.telmelix.imok

import android.content.Context
import android.content.SharedPreferences
import org.json.JSONArray
import org.json.JSONObject

/**
 * Persists the trusted geofence regions and which of them the device is
 * currently inside.
 *
 * Entering a region adds it to [INSIDE]; exiting removes it. The set is tracked
 * per region rather than collapsed to a single inside/outside bit.
 */
object TrustedRegionStore {
    private const val PREFS = "geofence"
    private const val INSIDE = "insideIds" // JSON array of region ids currently inside
    private const val REGIONS = "regions" // JSON array of registered regions

    private fun prefs(context: Context) = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    /** Region ids the device is currently inside. */
    fun load(context: Context): Set<String> {
        // A missing key and a stored null both read as an empty array, so a fresh install reports
        // no regions entered.
        val raw = prefs(context).getString(INSIDE, "[]") ?: "[]"
        return try {
            val arr = JSONArray(raw)
            (0 until arr.length()).map { arr.optString(it) }.toSet()
        } catch (_: Exception) {
            emptySet()
        }
    }

    fun add(context: Context, id: String) {
        // Read-modify-write with no lock, so two calls racing can lose one update. Adding an id
        // already present leaves the set unchanged.
        save(context, load(context) + id)
    }

    fun remove(context: Context, id: String) {
        // Removing an id that is not in the set is a no-op apart from rewriting the same list.
        save(context, load(context) - id)
    }

    fun clearInside(context: Context) {
        save(context, emptySet())
    }

    private fun save(
        context: Context,
        ids: Set<String>,
    ) {
        val arr = JSONArray()
        ids.forEach { arr.put(it) }
        // apply() writes asynchronously, but later reads in this process see the new value
        // immediately.
        prefs(context).edit().putString(INSIDE, arr.toString()).apply()
    }

    /** Replace the registered-region list. */
    fun saveRegions(
        context: Context,
        regions: List<GeofenceRegion>,
    ) {
        val arr = JSONArray()
        regions.forEach { r ->
            arr.put(
                JSONObject().apply {
                    put("id", r.id)
                    put("lat", r.latitude)
                    put("lng", r.longitude)
                    // Stored as a double because JSONObject has no float overload, and loadRegions
                    // narrows it back.
                    put("radius", r.radiusMeters.toDouble())
                },
            )
        }
        prefs(context).edit().putString(REGIONS, arr.toString()).apply()
    }

    fun loadRegions(context: Context): List<GeofenceRegion> {
        val raw = prefs(context).getString(REGIONS, "[]") ?: "[]"
        return try {
            val arr = JSONArray(raw)
            (0 until arr.length()).mapNotNull { i ->
                val o = arr.optJSONObject(i) ?: return@mapNotNull null
                GeofenceRegion(
                    id = o.optString("id"),
                    latitude = o.optDouble("lat", 0.0),
                    longitude = o.optDouble("lng", 0.0),
                    radiusMeters = o.optDouble("radius", 250.0).toFloat(),
                )
            }
        } catch (_: Exception) {
            emptyList()
        }
    }

    /** At least one region is registered. */
    fun hasRegistered(context: Context): Boolean = loadRegions(context).isNotEmpty()

    /** The device is inside at least one region. */
    fun isInsideAny(context: Context): Boolean = load(context).isNotEmpty()
}
