/*
 * Builds the app's two local notifications and runs one confidence refresh. refreshConfidence
 * reads its switches from the "imok" shared preferences and computes a score with
 * ConfidenceEngine. It records the score in ConfidenceBaseline and ConfidenceCache, then sends it
 * through BackendClient on the IO dispatcher. Each notification function registers its channel on
 * API 26 and later before posting, and tapping opens MainActivity in a fresh task.
 */
package com.telmelix.imok

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Shows a high priority "Low Confidence" notification on the "imok_alert"
 * channel, with a notification id derived from [token].
 *
 * `token` selects the threshold % shown, as stored in [LowConfAlarmStore].
 */
fun postLowConfidenceAlarm(context: Context, contactName: String, count: Int, token: String) {
    val nm = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    // Channels exist only from Android O, so older devices post straight to the builder's channel
    // id.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        val channel = NotificationChannel(
            "imok_alert", "Emergency Alerts",
            NotificationManager.IMPORTANCE_HIGH
        ).apply {
            enableVibration(true)
            // Timings are in milliseconds, alternating off and on: no delay, then three 500 ms
            // pulses separated by 200 ms gaps.
            vibrationPattern = longArrayOf(0, 500, 200, 500, 200, 500)
        }
        nm.createNotificationChannel(channel)
    }
    val who = contactName.ifBlank { "Your loved one" }
    // A count of 1 reads "1 report" and 3 reads "3 reports"; any other value, including 0, takes
    // the plural form.
    val reports = if (count == 1) "1 report" else "$count reports"
    val text = "$who's confidence has stayed below " +
        "${LowConfAlarmStore.percent(context, token)}% for $reports in a row. " +
        "Reach out to make sure they're OK."
    // Hash the notification id so different tokens/contacts do not fight for a single slot.
    val notifId = ("lowconf_" + token).hashCode()
    val openApp = Intent(context, MainActivity::class.java).apply {
        flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
    }
    // The request code is the same hashed id, so each token keeps its own PendingIntent, and
    // FLAG_UPDATE_CURRENT refreshes a matching one.
    val pi = PendingIntent.getActivity(
        context, notifId, openApp,
        PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
    )
    val notif = NotificationCompat.Builder(context, "imok_alert")
        .setSmallIcon(R.drawable.imok_logo)
        .setContentTitle("Check in on $who")
        .setContentText(text)
        .setPriority(NotificationCompat.PRIORITY_HIGH)
        .setContentIntent(pi)
        .setAutoCancel(true)
        .setStyle(NotificationCompat.BigTextStyle().bigText(text))
        .build()
    nm.notify(notifId, notif)
}

/**
 * Run the on-device confidence engine now, persist the score + baseline,
 * ship it to the backend, and return the score. Null when disabled/unavailable.
 */
suspend fun refreshConfidence(context: Context, userName: String): Double? {
    val prefs = context.getSharedPreferences("imok", Context.MODE_PRIVATE)
    // A missing key means enabled. The default threshold of 0.70 is also the fallback baseline
    // further down.
    if (!prefs.getBoolean("ci_confEnabled", true)) return null
    val threshold = prefs.getFloat("ci_threshold", 0.70f).toDouble()

    val settings = ConfidenceSettings(
        prefs.getBoolean("ci_sigScreen", true),
        prefs.getBoolean("ci_sigHeart", true),
        prefs.getBoolean("ci_sigStep", true),
        prefs.getBoolean("ci_sigActivity", true),
        prefs.getBoolean("ci_sigLocation", true),
        prefs.getBoolean("ci_sigCar", true),
        prefs.getBoolean("ci_sigCognitive", false)
    )
    val result = ConfidenceEngine.compute(context, settings)
    // If no signal produced data (all scores 0 / unavailable), record and post nothing.
    if (result.signals.none { it.available && it.score > 0.0 }) return null

    val score = result.score
    val now = System.currentTimeMillis()
    ConfidenceBaseline.record(context, score, now)
    val baseline = ConfidenceBaseline.baselineForNow(context, now)
    // The label is fetched only when a real baseline exists, so it is never sent alongside the
    // threshold fallback.
    val label = baseline?.let { ConfidenceBaseline.label(now) }

    // With no baseline and the default threshold, 0.70 is cached here and also sent to the backend
    // as the baseline.
    ConfidenceCache.save(context, score, baseline ?: threshold, userName)

    // BackendClient blocks on HttpURLConnection with 15 second timeouts, so the call runs off the
    // caller's thread. It swallows its own failures, so the score is still returned when the
    // network is down.
    withContext(Dispatchers.IO) {
        BackendClient.postConfidence(
            userId = PushApi.userId(context),
            score = score,
            baseline = baseline ?: threshold,
            label = label,
            lastManualCheckIn = prefs.getLong("ci_lastCheckIn", 0L).takeIf { it > 0 },
            quietHoursMask = ConfidenceBaseline.quietHoursMask(context),
            tzOffsetMinutes = ConfidenceBaseline.tzOffsetMinutes(now)
        )
    }
    return score
}

/**
 * Fire a notification announcing server disconnection.
 */
fun postDisconnectNotification(context: Context) {
    val nm = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        nm.createNotificationChannel(
            NotificationChannel("imok_default", "I'm OK", NotificationManager.IMPORTANCE_DEFAULT)
        )
    }
    val openApp = Intent(context, MainActivity::class.java).apply {
        flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
    }
    // The fixed id 2002 is used both as the request code and as the notification id, so repeated
    // disconnect notices replace each other instead of stacking.
    val pi = PendingIntent.getActivity(
        context, 2002, openApp,
        PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
    )
    val notif = NotificationCompat.Builder(context, "imok_default")
        .setSmallIcon(R.drawable.imok_logo)
        .setContentTitle("I'm OK Disconnected")
        .setContentText("Can't reach the I'm OK server. Tap to check your connection.")
        .setPriority(NotificationCompat.PRIORITY_DEFAULT)
        .setContentIntent(pi)
        .setAutoCancel(true)
        .build()
    nm.notify(2002, notif)
}
