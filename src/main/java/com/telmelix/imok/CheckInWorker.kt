/*
 * Runs one pass of a background job. It does nothing until onboarding is done. Otherwise it pings
 * the backend and shows a disconnect notice no more than once an hour, then works out the current
 * check-in deadline from stored settings. When that deadline has passed and confidence checking is
 * on, it refreshes a confidence score and passes it, with the stored timings, to
 * CheckInDecision.decide. The chosen action is carried out, and its time is written to the "imok"
 * preferences so later runs can read it back.
 */
package com.telmelix.imok

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.work.CoroutineWorker
import androidx.work.ListenableWorker
import androidx.work.WorkerParameters
import java.util.Calendar
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Background check-in / watchdog: pings the backend, works out the current deadline,
 * and then checks in, reminds or alerts the contacts as decided.
 */
class CheckInWorker(context: Context, params: WorkerParameters) : CoroutineWorker(context, params) {
    override suspend fun doWork(): Result {
        val app = applicationContext
        val prefs = app.getSharedPreferences("imok", Context.MODE_PRIVATE)
        // Before onboarding the job still reports success, so the periodic work is not retried or
        // failed.
        if (!prefs.getBoolean("completedOnboarding", false)) return Result.success()
        val now = System.currentTimeMillis()

        // Backend health watchdog (once/hour)
        withContext(Dispatchers.IO) {
            if (!BackendClient.ping()) {
                val last = prefs.getLong("ci_lastDisconnectAt", 0L)
                // last defaults to 0, so the first failure always notifies; after that, any
                // failure within 3600_000 ms (one hour) of the previous notice is silent.
                if (now - last > 3600_000) {
                    postDisconnectNotification(app)
                    prefs.edit().putLong("ci_lastDisconnectAt", now).apply()
                }
            }
        }

        // Deadline from mode
        val mode = prefs.getString("ci_mode", "TimeOfDay")
        val lastCheckIn = prefs.getLong("ci_lastCheckIn", 0L)
        val (nextDeadline, pastDeadline) = computeDeadline(prefs, now, mode, lastCheckIn)

        val confEnabled = prefs.getBoolean("ci_confEnabled", true)
        val threshold = prefs.getFloat("ci_threshold", 0.7f).toDouble()
        // The score is computed only when it could matter; otherwise decide receives null.
        val score = if (pastDeadline && confEnabled) refreshConfidence(app, "Background check") else null
        val action = CheckInDecision.decide(
            now, true, prefs.getLong("ci_suspendedUntil", -1L), nextDeadline, pastDeadline,
            prefs.getLong("ci_grace", 3600_000), prefs.getBoolean("ci_silent", false),
            confEnabled, score, threshold,
            prefs.getLong("ci_lastReminderAt", 0L), prefs.getLong("ci_lastAlertedAt", 0L),
        )

        val uid = PushApi.userId(app)
        val uname = prefs.getString("ci_userName", null)?.takeIf { it.isNotBlank() }
        when (action) {
            CheckInAction.CHECK_IN -> {
                withContext(Dispatchers.IO) { BackendClient.postCheckin(uid, uname, "confidence", score, now, threshold) }
                // Stored so the next computeDeadline call sees this check-in and stops treating
                // the deadline as missed.
                prefs.edit().putLong("ci_lastCheckIn", now).apply()
            }
            // Stored so the next run can pass it to decide as the last reminder time.
            CheckInAction.REMIND -> { postReminder(); prefs.edit().putLong("ci_lastReminderAt", now).apply() }
            CheckInAction.ALERT -> {
                val contacts = ContactStore.load(app)
                withContext(Dispatchers.IO) { BackendClient.postAlert(uid, uname, contacts, score, threshold) }
                // Stored so the next run can pass it to decide as the last alert time.
                prefs.edit().putLong("ci_lastAlertedAt", now).apply()
            }
            else -> Unit
        }
        return Result.success()
    }

    /** Returns the current deadline and whether it has passed without a check-in. */
    private fun computeDeadline(prefs: SharedPreferences, now: Long, mode: String?, lastCheckIn: Long): Pair<Long, Boolean> {
        if (mode == "Interval") {
            val interval = prefs.getLong("ci_interval", 24 * 3600_000L)
            // In Interval mode with no check-in ever stored, there is no deadline (-1) and nothing
            // counts as overdue.
            if (lastCheckIn <= 0) return -1L to false
            val nextDeadline = lastCheckIn + interval
            return nextDeadline to (now > nextDeadline)
        }
        val h = prefs.getInt("ci_hour", 9); val min = prefs.getInt("ci_min", 0)
        val cal = Calendar.getInstance().apply { timeInMillis = now; set(Calendar.HOUR_OF_DAY, h); set(Calendar.MINUTE, min); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0) }
        val nextDeadline = cal.timeInMillis
        // The deadline is today at ci_hour:ci_min. With 9:00, a run at 10:00 whose last check-in
        // was yesterday is past; a run at 8:00, or one after a 9:30 check-in, is not.
        return nextDeadline to !(now < nextDeadline || lastCheckIn >= nextDeadline)
    }

    private fun postReminder() {
        val nm = applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val ch = NotificationChannel("imok_reminder", "Check-in Reminders", NotificationManager.IMPORTANCE_HIGH).apply { description = "Reminders to check in" }
            // On API 26+ the channel must exist before posting to it; creating it again on each
            // reminder is harmless.
            nm.createNotificationChannel(ch)
        }
        val intent = Intent(applicationContext, MainActivity::class.java).apply { flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK }
        val pi = PendingIntent.getActivity(applicationContext, 2001, intent, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
        val notif = NotificationCompat.Builder(applicationContext, "imok_reminder")
            .setSmallIcon(R.drawable.imok_logo).setContentTitle("Time to Check In").setContentText("Tap to let your loved ones know you're OK")
            .setPriority(NotificationCompat.PRIORITY_HIGH).setContentIntent(pi).setAutoCancel(true).build()
        // The fixed id 2001 replaces any earlier reminder instead of stacking new ones.
        nm.notify(2001, notif)
    }
}
