/*
 * Holds the SharedPreferences file name and key strings for check-in settings and timestamps, so
 * every reader and writer uses identical spellings.
 */
package com.telmelix.imok

/** Keys for the check-in monitor preferences (shared SharedPreferences file). */
object CheckInPrefs {
    /**
     * BroadcastApi uses this same file name, so its lastSeenBroadcastId key shares this file and
     * new keys must not reuse that name.
     */
    const val PREFS = "imok"
    const val ONBOARDED = "completedOnboarding"
    const val MODE = "ci_mode"
    const val HOUR = "ci_hour"
    const val MIN = "ci_min"
    const val INTERVAL = "ci_interval"
    const val GRACE = "ci_grace"
    const val SILENT = "ci_silent"
    const val LAST = "ci_lastCheckIn"
    const val LAST_REMINDER = "ci_lastReminderAt"
    const val LAST_ALERTED = "ci_lastAlertedAt"
    const val SUSPENDED = "ci_suspendedUntil"
    const val CONF_ENABLED = "ci_confEnabled"
    const val SIG_ACTIVITY = "ci_sigActivity"
    const val SIG_HEART = "ci_sigHeart"
    const val SIG_STEP = "ci_sigStep"
    const val SIG_CAR = "ci_sigCar"
    const val SIG_LOCATION = "ci_sigLocation"
    const val SIG_SCREEN = "ci_sigScreen"
    const val SIG_COGNITIVE = "ci_sigCognitive"
    const val THRESHOLD = "ci_threshold"
    const val LAST_DISCONNECT_NOTIFY = "ci_lastDisconnectAt"
    const val USER_NAME = "ci_userName"
}
