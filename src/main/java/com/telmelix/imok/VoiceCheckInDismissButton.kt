/*
 * Function object: releases the recorder, then invokes onClose, in that order.
 */
package com.telmelix.imok

internal class VoiceCheckInDismissButton(private val recorder: AudioRecorderHolder, private val onClose: () -> Unit) : () -> Unit {

    override fun invoke() {
        recorder.release()
        onClose()
    }
}
