package com.telmelix.imok

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

/**
 * The bridge from the push service to the running app: ImOkApp collects [events] while it is
 * shown, and [applyEvent] turns each event into app state.
 */
object ImOkAppEvents {
    // Event kinds, as the backend queues them in a push's "kind".
    const val CHECKIN = "checkin"
    const val ALERT = "alert"
    const val MEDIA = "media"
    const val WELLNESS_REPLY = "wellness_reply"
    const val WELLNESS_POLL = "wellness_poll"
    const val EMERGENCY = "emergency"

    // A small buffer lets the push thread hand an event over without waiting for the UI.
    private val flow = MutableSharedFlow<InboundEvent>(extraBufferCapacity = 32)
    val events: SharedFlow<InboundEvent> = flow.asSharedFlow()

    /** The app runs while ImOkApp collects the events. */
    val isAppRunning: Boolean get() = flow.subscriptionCount.value > 0

    /** Hands [event] to the running app; false when no one collects, so the caller keeps it. */
    fun emit(event: InboundEvent): Boolean = isAppRunning && flow.tryEmit(event)

    fun applyEvent(
        history: SnapshotStateList<HistoryItem>,
        context: Context,
        wellnessReport: MutableState<WellnessReport?>,
        emergencyAlerts: MutableState<List<EmergencyAlertStore.Stored>>,
        event: InboundEvent,
    ) {
        val name = event.senderName.ifBlank { "Loved One" }
        when (event.kind) {
            CHECKIN, ALERT, MEDIA -> {
                // Newest first, as the history list shows it.
                history.add(
                    0,
                    HistoryItem(
                        name = name,
                        timestamp = event.timestamp,
                        source = if (event.kind == MEDIA) event.mediaType ?: MEDIA else event.source,
                        isAlert = event.kind == ALERT,
                        confidenceScore = event.score,
                        latitude = event.latitude,
                        longitude = event.longitude,
                    )
                )
            }
            WELLNESS_REPLY -> wellnessReport.value = WellnessReport(
                contactName = name,
                contactUserId = event.fromUserId,
                score = event.score,
                lastManualCheckIn = event.lastManualCheckIn,
                baselineScore = event.baselineScore,
                baselineLabel = event.baselineLabel,
            )
            WELLNESS_POLL -> history.add(
                0,
                HistoryItem(name = name, timestamp = event.timestamp, source = event.source, isWellnessPoll = true),
            )
            // The alert itself is already in the store (EmergencyAlertManager); the screens re-read it.
            EMERGENCY -> emergencyAlerts.value = EmergencyAlertStore.active(context)
        }
    }
}
