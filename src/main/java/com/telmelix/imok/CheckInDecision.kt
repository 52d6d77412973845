package com.telmelix.imok

/**
 * Pure decision: given the current state, should we send a reminder, fire an alert,
 * passively credit a good-signal check-in, or do nothing?
 */
object CheckInDecision {
    fun decide(
        now: Long,
        onboarded: Boolean,
        suspendedUntil: Long,
        deadline: Long,
        overdue: Boolean,
        graceMs: Long,
        silent: Boolean,
        confidenceEnabled: Boolean,
        confidenceScore: Double?,   // null = unavailable -> fall back to standard
        threshold: Double,
        lastReminder: Long,
        lastAlerted: Long,
    ): CheckInAction {
        if (!onboarded) return CheckInAction.NONE
        // -1 means not suspended and Long.MAX_VALUE means suspended indefinitely; any other value
        // suspends until that time.
        if (suspendedUntil != -1L && (suspendedUntil == Long.MAX_VALUE || suspendedUntil > now)) return CheckInAction.NONE
        // Missing deadline (zero or negative) never triggers anything.
        if (!overdue || deadline <= 0) return CheckInAction.NONE

        // Confidence: a strong enough signal passively credits a good-signal check-in
        // instead of nagging. Missing data falls back to the standard escalation.
        if (confidenceEnabled && confidenceScore != null && confidenceScore >= threshold) {
            return CheckInAction.CHECK_IN
        }

        return when {
            // Example: deadline 9:00 with a grace of 30 minutes alerts from 9:30 onward.
            now >= deadline + graceMs -> {
                // Overdue + grace elapsed with no check-in -> alert once per deadline.
                if (lastAlerted < deadline) CheckInAction.ALERT else CheckInAction.NONE
            }
            // Reminders likewise go out at most once per deadline, and never in silent mode.
            !silent && lastReminder < deadline -> CheckInAction.REMIND
            else -> CheckInAction.NONE
        }
    }
}
