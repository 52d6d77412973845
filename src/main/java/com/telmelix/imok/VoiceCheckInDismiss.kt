/*
 * Callable that releases the recorder first, then calls the onClose callback.
 */
package com.telmelix.imok

internal class VoiceCheckInDismiss(private val recorder: AudioRecorderHolder, private val onClose: () -> Unit) : () -> Unit {

    override fun invoke() {
        recorder.release()
        onClose()
    }
}
