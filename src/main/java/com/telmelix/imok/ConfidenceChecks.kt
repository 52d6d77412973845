package com.telmelix.imok

import android.content.Context

/**
 * One reading for Test Now: whether a check-in is due at all today (not suspended), and each signal's
 * score by name, -1.0 where the signal has no data.
 */
data class ScoreCheck(val isScheduleDay: Boolean, val individualSignals: Map<String, Double>)

/**
 * Scores this device with the stored settings. [local] keeps the reading on the device; otherwise it
 * is also recorded and sent to the backend, as the background check does.
 */
suspend fun ConfidenceEngine.calculateScore(context: Context, local: Boolean): ScoreCheck {
    /**
     * Reads the stored settings, not the on-screen state, so edits not yet saved don't count.
     */
    val settings = SettingsStore.load(context).settings
    val result = compute(context, settings.toConfidenceSettings())
    /**
     * Runs after compute, so the returned reading is taken first. With local true nothing is sent.
     */
    if (!local) refreshConfidence(context, settings.userName)
    /**
     * No suspension, or one that has already ended, counts as a schedule day.
     */
    val suspended = settings.suspendedUntil?.let { it > System.currentTimeMillis() } ?: false
    /**
     * -1.0 keeps a signal with no data apart from a real score of 0.0.
     */
    return ScoreCheck(!suspended, result.signals.associate { it.name to if (it.available) it.score else -1.0 })
}

/** Runs the engine with [settings]: under their threshold the check-in would fall to the alarm. */
internal suspend fun runConfidenceTest(context: Context, settings: AppSettings): ConfidenceTest {
    val result = ConfidenceEngine.compute(context, settings.toConfidenceSettings())
    // A score exactly at the threshold doesn't fire the alarm. signalCount counts only signals
    // that have data and a score above 0.
    return ConfidenceTest(
        score = result.score,
        topSignal = result.topSignal,
        alarmFired = result.score < settings.confidenceThreshold,
        signalCount = result.signals.count { it.available && it.score > 0.0 },
        signals = result.signals.map { it.name to if (it.available) it.score else -1.0 },
    )
}
