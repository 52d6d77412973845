/*
 * Performs a manual check-in: it optionally computes and caches a confidence score, sends that
 * score and a check-in notification to the backend, and records whether the backend was reached.
 */
package com.telmelix.imok

import android.content.Context
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState

internal suspend fun manualCheckIn(
    context: Context,
    userId: String,
    settings: MutableState<AppSettings>,
    lastCheckIn: MutableLongState,
    connectedToServer: MutableState<Boolean>,
) {
    // With confidence disabled the score is null, so nothing is cached or stored and the
    // notification carries no score.
    val score = if (settings.value.confidenceEnabled) {
        val reading = ConfidenceEngine.compute(
            context,
            settings.value.toConfidenceSettings(),
        )
        ConfidenceCache.save(
            context,
            reading.score,
            settings.value.confidenceThreshold,
            "Manual check-in",
        )
        reading.score
    } else {
        null
    }
    // A failure in either backend call marks the server unreachable and skips the badge award; if
    // storing the score fails, no notification is sent.
    try {
        if (score != null) {
            ImOkBackend.storeConfidenceScore(
                userId,
                score,
                settings.value.confidenceThreshold,
                baselineLabel = "Typical for this time",
                lastManualCheckIn = lastCheckIn.longValue,
                message = "Manual check-in",
            )
        }
        ImOkBackend.sendCheckInNotification(
            userId,
            settings.value.userName.takeIf { it.isNotBlank() },
            "manual",
            score,
            lastCheckIn.longValue,
            settings.value.confidenceThreshold,
        )
        connectedToServer.value = true
        // A check-in that reached the backend counts towards the badges.
        BadgeStore.awardAtCheckIn(context, score)
    } catch (e: Exception) {
        connectedToServer.value = false
    }
}
