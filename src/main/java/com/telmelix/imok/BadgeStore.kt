package com.telmelix.imok

import android.content.Context
import org.json.JSONObject
import java.util.TimeZone

/**
 * The badges earned so far (key → epoch ms of the check-in that earned it) and the run of
 * consecutive check-in days they are judged by, kept in the "imok" preferences.
 */
internal object BadgeStore {
    // Shares the "imok" file with SettingsStore and the other stores, so the keys carry a badge prefix.
    private const val PREFS = "imok"
    /**
     * Holds one JSON object of badge key to epoch ms, rewritten whole at each award.
     */
    private const val EARNED = "badgeEarnedJson"
    /**
     * The last local day a check-in was counted on, and the length the run had reached that day.
     */
    const val STREAK_DAY = "badgeStreakDay"
    const val STREAK_LEN = "badgeStreakLen"
    /**
     * 24 × 3,600,000 ms, one day.
     */
    private const val DAY_MS = 86_400_000L

    /** Streak badges by the number of consecutive days they need; perfect_month is a 30-day run. */
    private val streakBadges = listOf(2 to "streak_2", 3 to "streak_3", 7 to "streak_7", 30 to "perfect_month")

    fun earned(context: Context): Map<String, Long> {
        val raw = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(EARNED, null)
            ?: return emptyMap()
        // Unparseable data reads as no badges, and the next award replaces it.
        return runCatching {
            val o = JSONObject(raw)
            // Every value must be a number. One bad entry makes getLong throw, and then the whole
            // map reads as empty.
            o.keys().asSequence().associateWith { o.getLong(it) }
        }.getOrDefault(emptyMap())
    }

    /** The local calendar day of [ms], counted from the epoch, so a streak follows the user's midnight. */
    fun localDay(ms: Long): Long = (ms + TimeZone.getDefault().getOffset(ms)) / DAY_MS

    /**
     * Counts a check-in at [now] into the run of consecutive days and awards what it reaches: a
     * streak badge once the run is as long as its days, top_90 for a [score] of 0.9 or more. A
     * second check-in on the same day leaves the run as it is.
     */
    fun awardAtCheckIn(context: Context, score: Double?, now: Long = System.currentTimeMillis()) {
        val p = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        val today = localDay(now)
        // Long.MIN_VALUE when nothing is stored. It equals neither today nor today - 1, so the
        // first check-in starts a run of 1.
        val lastDay = p.getLong(STREAK_DAY, Long.MIN_VALUE)
        val run = when (lastDay) {
            // Same day: the run is unchanged. The default of 1 covers a stored day with no stored
            // length.
            today -> p.getInt(STREAK_LEN, 1)
            // The day before: the run grows by one, e.g. 6 becomes 7 and reaches streak_7. Any
            // longer gap falls to a new run of 1.
            today - 1 -> p.getInt(STREAK_LEN, 0) + 1
            else -> 1
        }
        val earned = earned(context).toMutableMap()
        // Every threshold the run has reached is awarded, so a run of 7 also fills in streak_2 and
        // streak_3 if they are missing.
        streakBadges.filter { run >= it.first }.forEach { earned.putIfAbsent(it.second, now) }
        // A null score (no confidence reading) never earns top_90. Exactly 0.9 does.
        if (score != null && score >= 0.9) earned.putIfAbsent("top_90", now)
        // A badge keeps the date it was first earned: putIfAbsent never moves it.
        p.edit()
            .putLong(STREAK_DAY, today)
            .putInt(STREAK_LEN, run)
            .putString(EARNED, JSONObject(earned).toString())
            .apply()
    }
}
