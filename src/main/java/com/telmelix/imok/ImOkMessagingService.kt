package com.telmelix.imok

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import org.json.JSONObject

/**
 * Receives the app's pushes. Each push's data map is one [InboundEvent] (keyed by its fields);
 * while the app runs it goes straight to the screens, otherwise it waits in [PendingInbox].
 */
class ImOkMessagingService : FirebaseMessagingService() {
    override fun onNewToken(token: String) {
        PushApi.registerKnownToken(this, token)
    }

    override fun onMessageReceived(message: RemoteMessage) {
        val data = message.data
        // An emergency alert that doesn't concern this device's location is dropped here.
        if (data["kind"] == ImOkAppEvents.EMERGENCY) {
            val alert = EmergencyAlertModel.fromData(data) ?: return
            if (!EmergencyAlertManager.onPushed(this, alert)) return
        }
        // fromJson reads numbers from their string form as well.
        val event = InboundEvent.fromJson(JSONObject(data))
        // A loved one's scored check-in extends or breaks their low-confidence streak here, so the
        // alarm sounds whether or not the app is open.
        val from = event.fromUserId
        if (event.kind == ImOkAppEvents.CHECKIN && from != null) {
            LowConfAlarmStore.record(this, from, event.score)?.let { count ->
                postLowConfidenceAlarm(this, event.senderName, count, from)
            }
        }
        if (!ImOkAppEvents.emit(event)) PendingInbox.add(this, event)
    }
}
