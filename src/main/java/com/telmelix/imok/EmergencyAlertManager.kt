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
 * Emergency alerts: a pushed alert is kept and notified when the device is inside one of its
 * areas; the user's "I'm OK" / "Not OK" answer goes to the backend and clears the alert.
 */
object EmergencyAlertManager {
    suspend fun respondOk(context: Context, id: String) = respond(context, id, "ok")

    suspend fun respondNotOk(context: Context, id: String) = respond(context, id, "not_ok")

    private suspend fun respond(context: Context, id: String, status: String) {
        withContext(Dispatchers.IO) { BackendClient.postEmergencyAck(PushApi.userId(context), id, status) }
        EmergencyAlertStore.remove(context, id)
    }

    /**
     * Keeps and notifies [alert] only when the last known location lies in one of its areas, so
     * people elsewhere are not asked whether they are OK. Blocking (location); call off the main
     * thread where possible. Returns whether the alert concerns this device.
     */
    fun onPushed(context: Context, alert: EmergencyAlertModel): Boolean {
        val here = lastKnownLocation(context) ?: return false
        if (!EmergencyGeo.isInside(here.latitude, here.longitude, alert)) return false
        EmergencyAlertStore.add(context, alert)
        notify(context, alert)
        return true
    }

    private fun notify(context: Context, alert: EmergencyAlertModel) {
        val nm = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Same channel as the low-confidence alarm: both are urgent and should sound.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            nm.createNotificationChannel(
                NotificationChannel("imok_alert", "Emergency Alerts", NotificationManager.IMPORTANCE_HIGH)
            )
        }
        val notifId = ("emergency_" + alert.id).hashCode()
        val openApp = Intent(context, MainActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        }
        val pi = PendingIntent.getActivity(
            context, notifId, openApp,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )
        val text = alert.headline.ifBlank { "An emergency alert covers your area. Let your loved ones know you're OK." }
        val notif = NotificationCompat.Builder(context, "imok_alert")
            .setSmallIcon(R.drawable.imok_logo)
            .setContentTitle(alert.event.ifBlank { "Emergency Alert" })
            .setContentText(text)
            .setStyle(NotificationCompat.BigTextStyle().bigText(text))
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setContentIntent(pi)
            .setAutoCancel(true)
            .build()
        nm.notify(notifId, notif)
    }
}
