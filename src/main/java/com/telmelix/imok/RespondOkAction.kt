/*
 * Same shape as above, but it forwards the stored alert's id to EmergencyAlertManager.respondOk
 * when invoked.
 */
package com.telmelix.imok

import android.content.Context

class RespondOkAction(
    private val context: Context,
    private val alert: EmergencyAlertStore.Stored
) {
    suspend operator fun invoke() {
        EmergencyAlertManager.respondOk(context, alert.id)
    }
}
