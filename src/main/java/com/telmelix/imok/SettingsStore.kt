/*
 * Stores AppSettings, the last check-in time and the onboarding flag in one private
 * SharedPreferences file. save turns the settings into a single JSON string through toJson, also
 * writes flat ci_ keys, and commits with apply. load reads back only the JSON string, the last
 * check-in and the onboarding flag, and rebuilds the settings through fromJson. fromJson fills any
 * missing or unreadable field from a default AppSettings, so toJson and fromJson must stay in
 * step.
 */
package com.telmelix.imok

import android.content.Context
import android.content.SharedPreferences
import java.util.UUID
import org.json.JSONArray
import org.json.JSONObject

/** SharedPreferences persistence for AppSettings. */
object SettingsStore {
    private const val PREFS = "imok"
    /**
     * The whole settings object lives under this one key, and it is the only source load uses for
     * AppSettings.
     */
    private const val KEY_SETTINGS = "settingsJson"
    private const val KEY_LAST = "ci_lastCheckIn"
    private const val KEY_ONBOARDED = "completedOnboarding"

    /**
     * Result of load: the decoded settings, the last check-in timestamp (0 when never saved) and
     * whether onboarding finished (false when never saved).
     */
    data class Loaded(val settings: AppSettings, val lastCheckIn: Long, val completedOnboarding: Boolean)

    fun load(context: Context): Loaded {
        val p = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        val json = p.getString(KEY_SETTINGS, null)
        /**
         * A missing key, malformed JSON or any exception in fromJson all end in a default
         * AppSettings, so a corrupt value silently resets every setting instead of failing the
         * load.
         */
        val settings = json?.let { runCatching { fromJson(JSONObject(it)) }.getOrNull() } ?: AppSettings()
        val lastCheckIn = p.getLong(KEY_LAST, 0L)
        val onboarded = p.getBoolean(KEY_ONBOARDED, false)
        return Loaded(settings, lastCheckIn, onboarded)
    }

    /**
     * Overwrites all three stored values together, so callers must pass the current lastCheckIn
     * and onboarding flag even when only the settings changed.
     */
    fun save(context: Context, settings: AppSettings, lastCheckIn: Long, completedOnboarding: Boolean) {
        val e = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
        e.putString(KEY_SETTINGS, toJson(settings).toString())
        e.putLong(KEY_LAST, lastCheckIn)
        e.putBoolean(KEY_ONBOARDED, completedOnboarding)
        // Also write the individual fields as flat keys.
        e.putString("ci_mode", settings.checkInMode.name)
        // load never reads these flat values back, so they only mirror the JSON copy.
        e.putInt("ci_hour", settings.checkInHour)
        e.putInt("ci_min", settings.checkInMinute)
        e.putLong("ci_interval", settings.intervalMs)
        e.putLong("ci_grace", settings.graceMs)
        // A null suspension becomes -1L here, whereas toJson leaves the key out entirely.
        e.putLong("ci_suspendedUntil", settings.suspendedUntil ?: -1L)
        e.putBoolean("ci_silent", settings.silentMode)
        e.putString("ci_userName", settings.userName)
        // Confidence-monitoring keys.
        e.putBoolean("ci_confEnabled", settings.confidenceEnabled)
        // Narrowed to Float for the flat key, while the JSON copy keeps the full Double that load
        // uses.
        e.putFloat("ci_threshold", settings.confidenceThreshold.toFloat())
        e.putBoolean("ci_sigScreen", settings.screenSignal)
        e.putBoolean("ci_sigHeart", settings.heartSignal)
        e.putBoolean("ci_sigStep", settings.stepSignal)
        e.putBoolean("ci_sigActivity", settings.activitySignal)
        e.putBoolean("ci_sigLocation", settings.locationSignal)
        e.putBoolean("ci_sigCar", settings.carSignal)
        e.putBoolean("ci_sigCognitive", settings.cognitiveSignal)
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // save reports no success or failure.
        e.apply()
    }

    /**
     * Enums are stored by name, and every key written here is read back by a matching opt call in
     * fromJson.
     */
    private fun toJson(s: AppSettings): JSONObject = JSONObject().apply {
        put("userName", s.userName); put("userEmail", s.userEmail); put("userPhone", s.userPhone)
        put("checkInMode", s.checkInMode.name)
        put("checkInHour", s.checkInHour); put("checkInMinute", s.checkInMinute)
        put("intervalMs", s.intervalMs); put("graceMs", s.graceMs)
        put("locationSharing", s.locationSharing)
        put("heartRateMonitoring", s.heartRateMonitoring)
        put("heartRateLow", s.heartRateLow); put("heartRateHigh", s.heartRateHigh)
        put("notificationSound", s.notificationSound); put("lowPower", s.lowPower)
        put("silentMode", s.silentMode); put("dailyGames", s.dailyGames)
        put("allowWellnessChecks", s.allowWellnessChecks)
        s.suspendedUntil?.let { put("suspendedUntil", it) }
        put("confidenceEnabled", s.confidenceEnabled)
        put("confidenceThreshold", s.confidenceThreshold)
        put("stepSignal", s.stepSignal); put("locationSignal", s.locationSignal)
        put("activitySignal", s.activitySignal); put("heartSignal", s.heartSignal)
        put("screenSignal", s.screenSignal); put("cognitiveSignal", s.cognitiveSignal)
        put("carSignal", s.carSignal)
        put("badgeStyle", s.badgeStyle.name)
        // The Smart Detection switch shows this flag: without it the switch would come back off.
        put("smartDetection", s.smartDetection)
        // Each location is written with all six fields, so its id survives a save-and-load round
        // trip.
        put("trustedLocations", JSONArray().apply {
            s.trustedLocations.forEach { loc ->
                put(JSONObject().apply {
                    put("id", loc.id)
                    put("name", loc.name)
                    put("latitude", loc.latitude)
                    put("longitude", loc.longitude)
                    put("radiusMeters", loc.radiusMeters)
                    put("isEnabled", loc.isEnabled)
                })
            }
        })
    }

    /**
     * Starts from a default AppSettings d and takes each field from the JSON when present,
     * otherwise from d. A new AppSettings field needs a line here and in toJson, or it always
     * loads as its default.
     */
    private fun fromJson(o: JSONObject): AppSettings {
        val d = AppSettings()
        // A missing array keeps d.trustedLocations, and entries that are not objects are skipped.
        // Missing item fields get fallbacks: {"name":"Office"} loads with a fresh random id,
        // 0.0/0.0 coordinates (which hasCoordinates reports as unset), radius 250 and enabled
        // true.
        val locations = o.optJSONArray("trustedLocations")?.let { array ->
            buildList {
                for (index in 0 until array.length()) {
                    val item = array.optJSONObject(index) ?: continue
                    add(
                        TrustedLocation(
                            id = item.optString("id", UUID.randomUUID().toString()),
                            name = item.optString("name", "Home"),
                            latitude = item.optDouble("latitude", 0.0),
                            longitude = item.optDouble("longitude", 0.0),
                            radiusMeters = item.optInt("radiusMeters", 250),
                            isEnabled = item.optBoolean("isEnabled", true)
                        )
                    )
                }
            }
        } ?: d.trustedLocations
        return AppSettings(
            userName = o.optString("userName", d.userName),
            userEmail = o.optString("userEmail", d.userEmail),
            userPhone = o.optString("userPhone", d.userPhone),
            checkInMode = runCatching { CheckInMode.valueOf(o.optString("checkInMode", d.checkInMode.name)) }.getOrDefault(d.checkInMode),
            checkInHour = o.optInt("checkInHour", d.checkInHour),
            checkInMinute = o.optInt("checkInMinute", d.checkInMinute),
            intervalMs = o.optLong("intervalMs", d.intervalMs),
            graceMs = o.optLong("graceMs", d.graceMs),
            locationSharing = o.optBoolean("locationSharing", d.locationSharing),
            heartRateMonitoring = o.optBoolean("heartRateMonitoring", d.heartRateMonitoring),
            heartRateLow = o.optInt("heartRateLow", d.heartRateLow),
            heartRateHigh = o.optInt("heartRateHigh", d.heartRateHigh),
            notificationSound = o.optBoolean("notificationSound", d.notificationSound),
            lowPower = o.optBoolean("lowPower", d.lowPower),
            silentMode = o.optBoolean("silentMode", d.silentMode),
            dailyGames = o.optBoolean("dailyGames", d.dailyGames),
            allowWellnessChecks = o.optBoolean("allowWellnessChecks", d.allowWellnessChecks),
            suspendedUntil = if (o.has("suspendedUntil") && !o.isNull("suspendedUntil")) o.optLong("suspendedUntil") else null,
            confidenceEnabled = o.optBoolean("confidenceEnabled", d.confidenceEnabled),
            confidenceThreshold = o.optDouble("confidenceThreshold", d.confidenceThreshold),
            stepSignal = o.optBoolean("stepSignal", d.stepSignal),
            locationSignal = o.optBoolean("locationSignal", d.locationSignal),
            activitySignal = o.optBoolean("activitySignal", d.activitySignal),
            heartSignal = o.optBoolean("heartSignal", d.heartSignal),
            screenSignal = o.optBoolean("screenSignal", d.screenSignal),
            cognitiveSignal = o.optBoolean("cognitiveSignal", d.cognitiveSignal),
            carSignal = o.optBoolean("carSignal", d.carSignal),
            badgeStyle = runCatching { BadgeStyle.valueOf(o.optString("badgeStyle", d.badgeStyle.name)) }.getOrDefault(d.badgeStyle),
            trustedLocations = locations,
            smartDetection = o.optBoolean("smartDetection", d.smartDetection)
        )
    }
}
