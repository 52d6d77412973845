/*
 * Exercises the stores and the confidence engine directly, without any UI. Game sessions saved by
 * one call stay stored for later calls in the same test, so the cognitive status is judged on the
 * growing history. Within a test, the low-confidence store keeps a streak across record calls.
 */
package com.telmelix.imok

import android.content.Context
import android.os.PowerManager
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

/** The stored rules the confidence signals and the low-confidence alarm rest on. */
@RunWith(AndroidJUnit4::class)
class StoreRulesTest {
    private val context: Context = ApplicationProvider.getApplicationContext()

    /**
     * Adds 1 ms per session, so every saved session gets its own increasing timestamp.
     */
    private var played = 0L

    /**
     * Each argument is the hits out of 10 for one card session. The other fields stay fixed.
     */
    private fun playSessions(vararg hitsOfTen: Int) = hitsOfTen.forEach { hits ->
        GameSessionStore.save(context, GameSession("cards", hits, 10, 0, 60, 1_000_000L + played++))
    }

    @Test
    fun cognitiveStatusLearnsThenJudgesTheRecentRunAgainstTheBaseline() {
        playSessions(5, 5, 5, 5, 5, 5)
        assertEquals(CognitiveStatus.LEARNING, CognitiveAnalyzer.getStatus(context))
        // The seventh session moves the status from LEARNING to STABLE.
        playSessions(5)
        assertEquals(CognitiveStatus.STABLE, CognitiveAnalyzer.getStatus(context))
        playSessions(2, 2, 2)
        // 10 sessions: a ratio of 0.4 is still only a variation below 14 sessions.
        assertEquals(CognitiveStatus.MINOR_VARIATION, CognitiveAnalyzer.getStatus(context))
        // At 16 sessions the same low recent run now counts as DECLINING.
        playSessions(5, 5, 5, 2, 2, 2)
        assertEquals(CognitiveStatus.DECLINING, CognitiveAnalyzer.getStatus(context))
    }

    @Test
    fun lowConfidenceAlarmFiresOnceAStreakReachesItsThresholdThenResets() {
        // Before setConfig, no score raises the alarm.
        assertNull(LowConfAlarmStore.record(context, "t", 0.1))
        LowConfAlarmStore.setConfig(context, "t", 2, 30)
        assertNull(LowConfAlarmStore.record(context, "t", 0.1))
        // A streak of two scores returns 2, and 0.29 still counts toward it.
        assertEquals(2, LowConfAlarmStore.record(context, "t", 0.29))
        assertNull(LowConfAlarmStore.record(context, "t", 0.1))
        // A score of 0.3 breaks the streak, so the later 0.1 starts a new one.
        assertNull(LowConfAlarmStore.record(context, "t", 0.3))
        assertNull(LowConfAlarmStore.record(context, "t", 0.1))
        assertEquals(2, LowConfAlarmStore.record(context, "t", 0.1))
    }

    @Test
    fun oneStrongSignalDecidesElseAvailableSignalsAverage() = runBlocking {
        val settings = ConfidenceSettings(
            screenSignal = true, heartSignal = false, stepSignal = false, activitySignal = false,
            locationSignal = true, carSignal = false, cognitiveSignal = true,
        )
        val power = shadowOf(context.getSystemService(PowerManager::class.java))
        // Both saves are needed: the stored circle and the mark that "home" is entered.
        TrustedRegionStore.saveRegions(context, listOf(GeofenceRegion("home", 1.0, 2.0, 100f)))
        TrustedRegionStore.add(context, "home")
        // Seven even sessions give a STABLE cognitive status.
        playSessions(5, 5, 5, 5, 5, 5, 5)

        power.setIsInteractive(true)
        val strong = ConfidenceEngine.compute(context, settings)
        // While the screen is interactive, its 0.95 alone is the score.
        assertEquals(0.95, strong.score, 1e-9)
        assertEquals("Screen Interaction", strong.topSignal)

        power.setIsInteractive(false)
        val averaged = ConfidenceEngine.compute(context, settings)
        // With the screen off, location and cognition are the two signals averaged: (0.9 + 0.85) /
        // 2 = 0.875.
        assertEquals((0.9 + 0.85) / 2, averaged.score, 1e-9)
        assertEquals("Trusted Location", averaged.topSignal)
    }
}
