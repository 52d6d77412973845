package com.telmelix.imok

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CancellationException

internal suspend fun runWellnessCheck(
    userId: String,
    contactUserId: String,
    contact: Contact,
    context: Context,
    wellnessReport: MutableState<WellnessReport?>,
    connectedToServer: MutableState<Boolean>,
) {
    try {
        val status = ImOkBackend.requestWellnessCheck(userId, contactUserId)
        wellnessReport.value = WellnessReport(
            contactName = contact.name,
            contactUserId = contactUserId,
            // A check that was not sent has no confidence to report, so its score reads as unknown.
            score = status.score.takeIf { status.sent },
            baselineScore = status.baselineScore,
            baselineLabel = status.baselineLabel,
        )
        connectedToServer.value = true
        // Only reached on success; a non-null entry from the store is what triggers the
        // low-confidence alarm.
        val entry = LowConfAlarmStore.record(context, contactUserId, status.score)
        if (entry != null) {
            postLowConfidenceAlarm(context, contact.name, entry, contactUserId)
        }
    } catch (e: IllegalStateException) {
        // Leaving the screen cancels the check; that is not the backend's answer.
        if (e is CancellationException) throw e
        // The backend answered but refused the check (ImOkBackend turns its 4xx into this), so the
        // card says checks are off for this contact rather than that the backend was not reached.
        wellnessReport.value = WellnessReport(
            contactName = contact.name,
            contactUserId = contactUserId,
            score = null,
            disallowed = true,
        )
        connectedToServer.value = true
    } catch (e: Exception) {
        // On failure the report is still shown, with the contact marked unreachable instead of left
        // stale.
        wellnessReport.value = WellnessReport(
            contactName = contact.name,
            contactUserId = contactUserId,
            score = null,
            unreachable = true,
        )
        connectedToServer.value = false
    }
}
