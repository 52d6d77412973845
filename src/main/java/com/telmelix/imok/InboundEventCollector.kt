/*
 * Forwards every event from a collected InboundEvent flow to ImOkAppEvents.applyEvent, together
 * with the history list, context and the two state holders it may update.
 */
package com.telmelix.imok

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import kotlinx.coroutines.flow.FlowCollector

internal class InboundEventCollector(
    private val history: SnapshotStateList<HistoryItem>,
    private val context: Context,
    private val wellnessReport: MutableState<WellnessReport?>,
    private val emergencyAlerts: MutableState<List<EmergencyAlertStore.Stored>>,
) : FlowCollector<InboundEvent> {
    /**
     * Each event is passed on as it is emitted, with the same shared state every time.
     */
    override suspend fun emit(event: InboundEvent) {
        ImOkAppEvents.applyEvent(
            history,
            context,
            wellnessReport,
            emergencyAlerts,
            event,
        )
    }
}
