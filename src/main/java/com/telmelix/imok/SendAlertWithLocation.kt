/*
 * Sends an alert with the user's name, a snapshot of the contacts and the last known coordinates,
 * then records whether the backend was reached.
 */
package com.telmelix.imok

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun sendAlertWithLocation(
    context: Context,
    userId: String,
    contacts: SnapshotStateList<Contact>,
    settings: MutableState<AppSettings>,
    connectedToServer: MutableState<Boolean>,
) {
    try {
        // The location lookup runs on the IO dispatcher; a null location sends null latitude and
        // longitude.
        val location = withContext(Dispatchers.IO) { lastKnownLocation(context) }
        ImOkBackend.sendAlert(
            userId,
            settings.value.userName.takeIf { it.isNotBlank() },
            contacts.toList(),
            location?.latitude,
            location?.longitude,
        )
        connectedToServer.value = true
    } catch (e: Exception) {
        connectedToServer.value = false
    }
}
