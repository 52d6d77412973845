package com.telmelix.imok

import android.content.Context

/**
 * Classifies the user's cognitive status from game-session history:
 *   baseline = sessions EXCLUDING the 3 oldest and the 3 most recent, at most 11 —
 *              keeping a recent decline out of its own reference point.
 *   recent   = 3 most recent sessions.
 *   requires at least 7 sessions for a baseline, 14 to declare a decline.
 *
 * Card games only — see [GameSession] / [GameSessionStore]. Medians, not
 * means, so one terrible or one perfect outlier can't swing the whole status.
 */
object CognitiveAnalyzer {

    private const val MIN_FOR_BASELINE = 7
    private const val MIN_FOR_DECLINE = 14
    private const val LEARNING_SESSIONS = 3

    /**
     * Zero or negative flips give 0.0 instead of dividing by zero, so such sessions still pull the
     * medians down.
     */
    private fun efficiency(s: GameSession): Double =
        if (s.totalFlips <= 0) 0.0 else s.hitCount.toDouble() / s.totalFlips

    private fun median(values: List<Double>): Double {
        if (values.isEmpty()) return 0.0
        val sorted = values.sorted()
        val mid = sorted.size / 2
        // An even count averages the two middle values: [0.2, 0.4, 0.6, 0.8] gives 0.5.
        return if (sorted.size % 2 == 0) (sorted[mid - 1] + sorted[mid]) / 2.0 else sorted[mid]
    }

    fun getStatus(context: Context): CognitiveStatus {
        val sessions = GameSessionStore.load(context)
            .filter { it.gameType == "cards" }
            .sortedBy { it.timestamp }
        if (sessions.size < MIN_FOR_BASELINE) return CognitiveStatus.LEARNING

        // Early-performance baseline: skip the first LEARNING_SESSIONS sessions
        // and the most recent LEARNING_SESSIONS sessions.
        val early = sessions.dropLast(LEARNING_SESSIONS).drop(LEARNING_SESSIONS).take(MIN_FOR_BASELINE + 4)
        if (early.isEmpty()) return CognitiveStatus.LEARNING
        val earlyBaseline = median(early.map { efficiency(it) })
        // A zero baseline would make the ratio below divide by zero, so the status stays LEARNING.
        if (earlyBaseline <= 0.0) return CognitiveStatus.LEARNING

        val recent = sessions.takeLast(LEARNING_SESSIONS)
        val recentMedian = median(recent.map { efficiency(it) })
        // Example: a recent median of 0.45 over a baseline of 0.60 gives 0.75, which is exactly
        // STABLE.
        val ratio = recentMedian / earlyBaseline

        if (ratio >= 0.75) return CognitiveStatus.STABLE
        if (ratio >= 0.60) return CognitiveStatus.MINOR_VARIATION
        // Below 14 sessions, a ratio under 0.60 is still reported only as a variation.
        if (sessions.size < MIN_FOR_DECLINE) return CognitiveStatus.MINOR_VARIATION

        // A decline also requires the recent median to be lower than the
        // median of the sessions just before the recent window, not just
        // lower than the (anchored) early baseline.
        val olderWindow = sessions.dropLast(LEARNING_SESSIONS).takeLast(LEARNING_SESSIONS)
        val olderMedian = median(olderWindow.map { efficiency(it) })
        // Equal medians do not count as a decline.
        return if (recentMedian < olderMedian) CognitiveStatus.DECLINING else CognitiveStatus.MINOR_VARIATION
    }
}
