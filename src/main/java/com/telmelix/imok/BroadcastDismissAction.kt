package com.telmelix.imok

import android.content.Context
import androidx.compose.runtime.MutableState

// Dismiss handler for a broadcast notice: mark it seen and clear it
// from the panel.
internal class BroadcastDismissAction(
    private val context: Context,
    private val msg: BroadcastMsg,
    private val broadcast: MutableState<BroadcastMsg?>
) : () -> Unit {
    override fun invoke() {
        // Marking seen comes first, so the notice is recorded by id before the panel drops its
        // reference to it.
        BroadcastApi.markSeen(context, msg.id)
        broadcast.value = null
    }
}
