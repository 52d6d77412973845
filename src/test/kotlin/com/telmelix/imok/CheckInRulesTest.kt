/*
 * Exercises pure functions without Android: CheckInDecision.decide around a deadline and grace
 * period, the ConfidenceBaseline moving average and quiet-hour mask, and EmergencyGeo's
 * point-in-area test for polygons and circles.
 */
package com.telmelix.imok

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** The pure rules the worker, the baseline and the emergency alerts rest on. */
class CheckInRulesTest {
    private val deadline = 1_000_000L
    /**
     * Grace is one hour in milliseconds, so an alert is due from deadline + 3 600 000.
     */
    private val grace = 3_600_000L

    /**
     * Every other flag passed to decide is fixed to true, and the confidence threshold to 0.7.
     */
    private fun decide(
        now: Long, suspendedUntil: Long = -1L, silent: Boolean = false, score: Double? = null,
        lastReminder: Long = 0L, lastAlerted: Long = 0L,
    ) = CheckInDecision.decide(now, true, suspendedUntil, deadline, true, grace, silent, true, score, 0.7, lastReminder, lastAlerted)

    @Test
    fun decisionSuspendsRemindsOncePerDeadlineAlertsAfterGraceAndCreditsConfidence() {
        assertEquals(CheckInAction.NONE, decide(deadline + 1, suspendedUntil = deadline + 10))
        assertEquals(CheckInAction.NONE, decide(deadline + 1, suspendedUntil = Long.MAX_VALUE))
        assertEquals(CheckInAction.REMIND, decide(deadline + 1))
        // A reminder stamped at this deadline already counts, so there is at most one reminder per
        // deadline.
        assertEquals(CheckInAction.NONE, decide(deadline + 1, lastReminder = deadline))
        assertEquals(CheckInAction.NONE, decide(deadline + 1, silent = true))
        // The grace boundary itself already alerts: now equal to deadline + grace gives ALERT.
        assertEquals(CheckInAction.ALERT, decide(deadline + grace))
        assertEquals(CheckInAction.NONE, decide(deadline + grace, lastAlerted = deadline))
        // A score equal to the 0.7 threshold counts as a check-in; 0.69 falls short.
        assertEquals(CheckInAction.CHECK_IN, decide(deadline + grace, score = 0.7))
        assertEquals(CheckInAction.ALERT, decide(deadline + grace, score = 0.69))
    }

    @Test
    fun baselineEmaStepsAndQuietHoursMask() {
        // As asserted: the first two samples replace the value outright, the fourth weighs half,
        // and at count 50 the weight is 2/21.
        assertEquals(0.8 to 1, ConfidenceBaseline.emaUpdate(0.0, 0, 0.8))
        assertEquals(0.2 to 2, ConfidenceBaseline.emaUpdate(0.8, 1, 0.2))
        assertEquals(0.5 * 1.0 + 0.5 * 0.2, ConfidenceBaseline.emaUpdate(0.2, 3, 1.0).first, 1e-9)
        assertEquals(2.0 / 21 * 1.0, ConfidenceBaseline.emaUpdate(0.0, 50, 1.0).first, 1e-9)

        val ema = DoubleArray(ConfidenceBaseline.SLOTS) { 0.9 }
        val cnt = IntArray(ConfidenceBaseline.SLOTS) { 0 }
        // Hour 3 learned on 4 days, 3 of them quiet (75 %): set. Hour 4 learned on 4 days, 2 quiet: not.
        for (d in 0 until 4) { cnt[d * 24 + 3] = ConfidenceBaseline.MIN_SAMPLES; cnt[d * 24 + 4] = ConfidenceBaseline.MIN_SAMPLES }
        for (d in 0 until 3) ema[d * 24 + 3] = 0.1
        for (d in 0 until 2) ema[d * 24 + 4] = 0.1
        // Hour 5 quiet on 3 learned days only: too few days.
        for (d in 0 until 3) { cnt[d * 24 + 5] = ConfidenceBaseline.MIN_SAMPLES; ema[d * 24 + 5] = 0.0 }
        // Only hour 3 passes, so the mask is 1 shl 3 = 8.
        assertEquals(1 shl 3, ConfidenceBaseline.computeQuietMask(ema, cnt))
    }

    @Test
    fun emergencyAreasMatchPolygonsAndCircles() {
        val square = listOf(doubleArrayOf(0.0, 0.0), doubleArrayOf(0.0, 1.0), doubleArrayOf(1.0, 1.0), doubleArrayOf(1.0, 0.0))
        fun alert(vararg areas: EmergencyArea) =
            EmergencyAlertModel(id = "a", event = "Flood", severity = "Severe", headline = "h", expiresMs = 0L, areas = areas.toList())
        val poly = EmergencyArea("polygon", square, null, null, null)
        val circle = EmergencyArea("circle", null, 10.0, 10.0, 12.0)
        assertTrue(EmergencyGeo.isInside(0.5, 0.5, alert(poly)))
        assertFalse(EmergencyGeo.isInside(1.5, 0.5, alert(poly)))
        // 0.1 degree of latitude is about 11.1 km: inside a 12 km circle, outside a 10 km one.
        assertTrue(EmergencyGeo.isInside(10.1, 10.0, alert(circle)))
        assertFalse(EmergencyGeo.isInside(10.1, 10.0, alert(circle.copy(radiusKm = 10.0))))
        // A polygon with only two points never contains anything.
        assertFalse(EmergencyGeo.isInside(0.5, 0.5, alert(EmergencyArea("polygon", square.take(2), null, null, null))))
    }
}
