package com.telmelix.imok

import android.content.Context
import org.json.JSONArray
import java.util.Calendar
import java.util.TimeZone

/**
 * Learning core for the confidence baseline. State is one 168-slot EMA +
 * sample-count vector over (dayOfWeek, hourOfDay), kept local to this
 * device in SharedPreferences as JSON arrays.
 */
object ConfidenceBaseline {
    /**
     * 7 days times 24 hours, indexed as day * 24 + hour, so slot 0 is Sunday at midnight.
     */
    const val SLOTS = 168

    /** A slot needs at least this many samples before it counts as "learned". */
    const val MIN_SAMPLES = 3

    /** A learned slot whose EMA is below this value counts as quiet. */
    const val QUIET_THRESHOLD = 0.30

    // Converts absolute millis into a day/hour slot.
    private fun slotIndex(now: Long): Int {
        // This uses the device's default time zone, so after a zone change later samples land in
        // different slots.
        val c = Calendar.getInstance().apply { timeInMillis = now }
        val day = c.get(Calendar.DAY_OF_WEEK) - 1     // Calendar.SUNDAY=1 -> 0
        val hour = c.get(Calendar.HOUR_OF_DAY)
        return day * 24 + hour
    }

    private const val PREFS = "imok"
    private const val EMA = "conf_base_ema"
    private const val CNT = "conf_base_n"

    private fun loadEma(context: Context): DoubleArray =
        parseDoubles(context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(EMA, null))

    private fun loadCnt(context: Context): IntArray =
        parseInts(context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(CNT, null))

    private fun parseDoubles(raw: String?): DoubleArray {
        // A missing or shorter stored array leaves the remaining slots at zero, and malformed JSON
        // resets every slot.
        val out = DoubleArray(SLOTS)
        raw?.let {
            try {
                val a = JSONArray(it)
                for (i in 0 until minOf(a.length(), SLOTS)) out[i] = a.optDouble(i, 0.0)
            } catch (e: Exception) {
                return DoubleArray(SLOTS)
            }
        }
        return out
    }

    private fun parseInts(raw: String?): IntArray {
        val out = IntArray(SLOTS)
        raw?.let {
            try {
                val a = JSONArray(it)
                for (i in 0 until minOf(a.length(), SLOTS)) out[i] = a.optInt(i, 0)
            } catch (e: Exception) {
                return IntArray(SLOTS)
            }
        }
        return out
    }

    // The single shared save primitive.
    private fun save(context: Context, ema: DoubleArray, cnt: IntArray) {
        val e = JSONArray(); ema.forEach { e.put(it) }
        val n = JSONArray(); cnt.forEach { n.put(it) }
        // Both arrays go into one edit so they are committed together; apply() writes
        // asynchronously.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
            .putString(EMA, e.toString()).putString(CNT, n.toString()).apply()
    }

    /**
     * Records [score] into the slot covering [now]: nudge that slot's EMA
     * toward the new score and increment its sample count. The smoothing
     * weight stops shrinking after 20 samples so the EMA stays a rolling
     * estimate that can still drift.
     */
    fun record(context: Context, score: Double, now: Long) {
        // Load, update and save are not atomic, so two concurrent record calls can lose one of the
        // updates.
        val ema = loadEma(context); val cnt = loadCnt(context)
        val s = slotIndex(now)
        val (e, n) = emaUpdate(ema[s], cnt[s], score)
        ema[s] = e; cnt[s] = n
        save(context, ema, cnt)
    }

    /** Baseline for [now]'s own slot, or null if that slot hasn't learned yet (< MIN_SAMPLES). */
    fun baselineForNow(context: Context, now: Long): Double? {
        val s = slotIndex(now)
        val cnt = loadCnt(context)
        return if (cnt[s] >= MIN_SAMPLES) loadEma(context)[s] else null
    }

    private val WEEKDAYS = arrayOf(
        "Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday",
    )

    /** "Typical for Monday at 12pm" — built from [now] only. */
    fun label(now: Long): String {
        val c = Calendar.getInstance().apply { timeInMillis = now }
        val day = WEEKDAYS[c.get(Calendar.DAY_OF_WEEK) - 1]
        // HOUR runs 0–11, and 0 is shown as 12, so midnight reads "12am" and noon "12pm".
        var h = c.get(Calendar.HOUR); if (h == 0) h = 12
        val ap = if (c.get(Calendar.AM_PM) == Calendar.AM) "am" else "pm"
        return "Typical for $day at $h$ap"
    }

    // Pure: mask has bit h set iff hour-of-day h is learned on >= 4 days and
    // quiet on at least 75% of those. A learned slot counts as quiet when its
    // EMA is below QUIET_THRESHOLD.
    fun computeQuietMask(ema: DoubleArray, cnt: IntArray): Int {
        var mask = 0
        for (h in 0 until 24) {
            var quietDays = 0; var learnedDays = 0
            for (d in 0 until 7) {
                val s = d * 24 + h
                if (cnt[s] >= MIN_SAMPLES) {
                    learnedDays++
                    if (ema[s] < QUIET_THRESHOLD) quietDays++
                }
            }
            // Example: with 5 learned days, 4 quiet gives 0.8 and sets bit h; 3 quiet gives 0.6
            // and does not.
            if (learnedDays >= 4 && quietDays.toDouble() / learnedDays >= 0.75) mask = mask or (1 shl h)
        }
        return mask
    }

    /** Quiet-hours mask computed from the stored baseline. */
    fun quietHoursMask(context: Context): Int =
        computeQuietMask(loadEma(context), loadCnt(context))

    /** TimeZone.getDefault().getOffset(now)/60000, the one timezone read here. */
    fun tzOffsetMinutes(now: Long): Int = TimeZone.getDefault().getOffset(now) / 60000

    /**
     * One EMA step: first sample (prevN == 0) sets the slot outright to
     * [score]; every later sample nudges it with an adaptive smoothing
     * factor (larger early on so the baseline forms quickly, then capped by
     * the 20-sample rolling-window rule).
     *
     * Returns (newEma, newCount) — see [Pair.first]/[Pair.second].
     */
    fun emaUpdate(prevEma: Double, prevN: Int, score: Double): Pair<Double, Int> {
        // A negative count is treated like an empty slot and restarts at 1.
        if (prevN <= 0) return Pair(score, 1)
        // w = 2/(n+1): prevN 1 gives w 1.0, so the second sample replaces the first; prevN 3 gives
        // 0.5; from 20 on w stays at 2/21, about 0.095.
        val w = 2.0 / (minOf(prevN, 20) + 1.0)
        return Pair(w * score + (1.0 - w) * prevEma, prevN + 1)
    }
}
