/*
 * Builds a confidence score from whichever signals the settings enable, each added as a
 * SignalScore with a score and an availability flag. Signals that are available and score above
 * zero are then combined: any at 0.95 or higher wins outright, otherwise they are averaged. The
 * result holds the total, the highest signal's name and every signal collected, including
 * unavailable ones.
 */
package com.telmelix.imok

import android.content.Context
import android.app.UiModeManager
import android.content.res.Configuration
import android.os.PowerManager

object ConfidenceEngine {
    suspend fun compute(context: Context, settings: ConfidenceSettings): ConfidenceResult {
        val signals = mutableListOf<SignalScore>()

        if (settings.screenSignal) {
            val pm = context.getSystemService(Context.POWER_SERVICE) as? PowerManager
            val interactive = pm?.isInteractive == true
            // A screen that is on scores 0.95, which decides the total alone; a missing
            // PowerManager marks the signal unavailable.
            signals += SignalScore("Screen Interaction", if (interactive) 0.95 else 0.0, pm != null)
        }

        if (settings.heartSignal) {
            val hr = HealthConnectManager.recentHeartRate(context)
            if (hr != null) {
                // The ranges overlap at 95 and the first branch wins, so 95 bpm scores 0.8 and 120
                // scores 0.6.
                val s = when { hr in 45.0..95.0 -> 0.8; hr in 95.0..120.0 -> 0.6; else -> 0.4 }
                signals += SignalScore("Heart Rate", s, true)
            } else signals += SignalScore("Heart Rate", 0.0, false)
        }

        if (settings.stepSignal || settings.activitySignal) {
            val steps = HealthConnectManager.stepsLastHour(context)
            if (steps != null) {
                if (settings.stepSignal)
                    // 200 or more steps reaches the 0.8 cap; 100 steps gives 0.5 × 0.8 = 0.4.
                    signals += SignalScore("Step Count", ((steps / 200.0).coerceIn(0.0, 1.0)) * 0.8, true)
                if (settings.activitySignal)
                    // More than 20 steps scores 0.95, enough to decide the total alone.
                    signals += SignalScore("Currently Active", if (steps > 20) 0.95 else 0.0, true)
            } else {
                if (settings.stepSignal) signals += SignalScore("Step Count", 0.0, false)
                if (settings.activitySignal) signals += SignalScore("Currently Active", 0.0, false)
            }
        }

        if (settings.cognitiveSignal) {
            val status = CognitiveAnalyzer.getStatus(context)
            val score = when (status) {
                CognitiveStatus.STABLE -> 0.85
                CognitiveStatus.MINOR_VARIATION -> 0.7
                CognitiveStatus.DECLINING -> 0.5
                CognitiveStatus.LEARNING -> 0.0
            }
            // LEARNING is marked unavailable, so it never enters the total.
            signals += SignalScore("Cognitive", score, status != CognitiveStatus.LEARNING)
        }

        if (settings.locationSignal) {
            val registered = TrustedRegionStore.hasRegistered(context)
            val inside = TrustedRegionStore.isInsideAny(context)
            signals += SignalScore("Trusted Location", if (inside) 0.9 else 0.0, registered)
        }

        if (settings.carSignal) {
            val mgr = context.getSystemService(Context.UI_MODE_SERVICE) as? UiModeManager
            val inCar = mgr?.currentModeType == Configuration.UI_MODE_TYPE_CAR
            signals += SignalScore("Car Connected", if (inCar) 0.9 else 0.0, mgr != null)
        }

        // A single strong signal (>= 0.95) decides on its own; otherwise average.
        val active = signals.filter { it.available && it.score > 0 }
        // For example, scores of 0.8 and 0.6 average to 0.7, and adding a 0.95 makes the total
        // 0.95.
        val total = when {
            active.isEmpty() -> 0.0
            active.any { it.score >= 0.95 } -> active.maxOf { it.score }
            else -> active.map { it.score }.average()
        }
        val top = active.maxByOrNull { it.score }?.name ?: "none"
        return ConfidenceResult(total, top, signals)
    }
}
