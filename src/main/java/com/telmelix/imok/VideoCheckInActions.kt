package com.telmelix.imok

import androidx.camera.video.Recording
import androidx.camera.view.LifecycleCameraController
import androidx.compose.runtime.MutableState

/**
 * The "send now" handler: stopping the recording finalizes it, and the recording's own Finalize
 * listener uploads the file. With nothing recording there is nothing to send, so the camera is
 * freed and the dialog closes.
 */
internal fun stopVideoRecording(
    controller: LifecycleCameraController,
    onClose: () -> Unit,
    recording: MutableState<Recording?>,
): () -> Unit = {
    val active = recording.value
    recording.value = null
    if (active != null) {
        // The state is already cleared, so a second tap takes the else branch rather than stopping
        // twice. An exception from stop() is dropped.
        try { active.stop() } catch (_: Exception) {}
    } else {
        // No recording means no Finalize listener will run, so the camera is released here.
        stopAndUnbind(null, controller)
        onClose()
    }
}

/**
 * The "try again" handler after an error: drops whatever is left of the attempt and closes, so the
 * next check-in starts from the chooser with a fresh camera binding.
 */
internal fun retryVideoCheckIn(
    controller: LifecycleCameraController,
    onClose: () -> Unit,
    recording: MutableState<Recording?>,
): () -> Unit = {
    stopAndUnbind(recording.value, controller)
    recording.value = null
    onClose()
}
