/*
 * Keeps a single confidence snapshot in the shared "imok" preferences file, next to
 * ConfidenceBaseline's keys; each getter reads its field back on its own.
 */
package com.telmelix.imok

import android.content.Context

// Persists the last computed confidence score snapshot (score, baseline,
// label and time) so it can be read back outside the computing screen.
object ConfidenceCache {
    private const val PREFS = "imok"
    private const val SCORE = "conf_score"
    private const val BASELINE = "conf_baseline"
    private const val LABEL = "conf_label"
    private const val AT = "conf_at"

    /**
     * Doubles are stored as floats, so reads come back at float precision; a null baseline or
     * label leaves the earlier stored value in place.
     */
    fun save(context: Context, score: Double, baseline: Double?, label: String?) {
        val p = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
        p.putFloat(SCORE, score.toFloat())
        if (baseline != null) p.putFloat(BASELINE, baseline.toFloat())
        if (label != null) p.putString(LABEL, label)
        p.putLong(AT, System.currentTimeMillis())
        p.apply()
    }

    /**
     * The contains() check separates "never saved" (null) from a stored 0.0, which getFloat's
     * default alone could not.
     */
    fun score(context: Context): Double? {
        val p = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        return if (p.contains(SCORE)) p.getFloat(SCORE, 0f).toDouble() else null
    }

    fun baseline(context: Context): Double? {
        val p = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        return if (p.contains(BASELINE)) p.getFloat(BASELINE, 0f).toDouble() else null
    }

    fun label(context: Context): String? =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(LABEL, null)
}
