package com.telmelix.imok

import android.content.Context
import org.json.JSONObject

/**
 * Persists the "alarm after N consecutive low confidence scores" setting and tracks the
 * consecutive low streak per token. Lives in SharedPreferences (the `imok` prefs).
 *
 * Shape:
 * `{ [token]: { threshold: Int, percent: Int, streak: Int, latched: Boolean } }`
 * threshold below 1 = disabled. percent is the "low" cutoff: a score BELOW percent/100 extends
 * the streak (e.g. 30 → a score under 30% is low). When the streak first reaches
 * `threshold`, [record] reports it. `latched` then suppresses repeats until the run is
 * broken (a score at or above `percent`) or the alarm is switched off.
 */
object LowConfAlarmStore {
    private const val KEY = "lowConfAlarm"
    const val DEFAULT_PERCENT = 30

    /**
     * Missing or unparsable stored JSON yields an empty object, so every token then reads as
     * disabled with default percent.
     */
    private fun read(context: Context): JSONObject {
        val prefs = context.getSharedPreferences("imok", Context.MODE_PRIVATE)
        val raw = prefs.getString(KEY, null)
        // A corrupt value is not cleared here; the next write overwrites it with whatever is built
        // on the empty object.
        return raw?.let { runCatching { JSONObject(it) }.getOrNull() } ?: JSONObject()
    }

    private fun write(context: Context, obj: JSONObject) {
        context.getSharedPreferences("imok", Context.MODE_PRIVATE)
            .edit().putString(KEY, obj.toString()).apply()
    }

    /** The consecutive-low threshold for [token]; 0 means the alarm is off. */
    fun threshold(context: Context, token: String): Int = read(context).optJSONObject(token)?.optInt("threshold", 0) ?: 0

    /**
     * The "low" cutoff for [token], in percent (so 30 → a score below 30% is low). Falls back
     * to [DEFAULT_PERCENT] when none is stored.
     */
    fun percent(context: Context, token: String): Int {
        return read(context).optJSONObject(token)?.optInt("percent", DEFAULT_PERCENT) ?: DEFAULT_PERCENT
    }

    /**
     * Store the threshold + percent for [token]. Disabling the alarm (count below 1) also
     * clears the streak and latch.
     */
    fun setConfig(context: Context, token: String, count: Int, percent: Int) {
        val all = read(context)
        // Streak and latch of an existing entry are kept when the alarm stays enabled, so a
        // threshold change can fire on the next low score if the run already meets it.
        val entry = all.optJSONObject(token) ?: JSONObject()
        entry.put("threshold", count)
        entry.put("percent", percent)
        if (count < 1) {
            entry.put("streak", 0)
            entry.put("latched", false)
        }
        all.put(token, entry)
        write(context, all)
    }

    /**
     * Feed one incoming confidence [score] for [token] and update the streak. Returns
     * the new consecutive-low count when it just reached the threshold, otherwise null.
     */
    fun record(context: Context, token: String, score: Double?): Int? {
        // A null score changes nothing, so it neither extends nor breaks the run.
        if (score == null) return null
        val all = read(context)
        val entry = all.optJSONObject(token) ?: return null
        val threshold = entry.optInt("threshold", 0)
        if (threshold < 1) return null
        // With percent 30 the cutoff is 0.3; a score of exactly 0.3 counts as not low and resets
        // the run.
        val cutoff = entry.optInt("percent", DEFAULT_PERCENT) / 100.0
        var streak = entry.optInt("streak", 0)
        var latched = entry.optBoolean("latched", false)
        var alarmCount: Int? = null
        // Example with threshold 3: low, low, low reports 3 and latches; a fourth low stores
        // streak 4 but reports nothing until a score at or above the cutoff resets both.
        if (score < cutoff) {
            streak += 1
            // Uses >= so that a threshold lowered below the current streak still fires once on the
            // next low score.
            if (streak >= threshold && !latched) {
                latched = true
                alarmCount = streak
            }
        } else {
            streak = 0
            latched = false
        }
        entry.put("streak", streak)
        entry.put("latched", latched)
        all.put(token, entry)
        write(context, all)
        return alarmCount
    }
}
