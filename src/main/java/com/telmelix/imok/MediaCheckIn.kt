/*
 * Shows three Compose dialogs: one picks voice or video, and the other two record a timed check-in
 * and send it. Each recording dialog moves through a phase state. It asks for its runtime
 * permissions once on entry and starts capture when its permission flag becomes true. It then
 * counts down one second per tick to the cap and uploads the file on the IO dispatcher, closing
 * 1.5 s after a successful send. The voice dialog drives a recorder holder directly from its
 * effect. The video dialog binds a CameraX controller and hands the upload to the recording's
 * Finalize callback, which launches on the dialog's coroutine scope.
 */
package com.telmelix.imok

import android.Manifest
import android.content.pm.PackageManager
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.camera.core.CameraSelector
import androidx.camera.video.FileOutputOptions
import androidx.camera.video.Quality
import androidx.camera.video.QualitySelector
import androidx.camera.video.Recording
import androidx.camera.video.VideoRecordEvent
import androidx.camera.view.CameraController
import androidx.camera.view.LifecycleCameraController
import androidx.camera.view.PreviewView
import androidx.camera.view.video.AudioConfig
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.ErrorOutline
import androidx.compose.material.icons.filled.FiberManualRecord
import androidx.compose.material.icons.filled.Mic
import androidx.compose.material.icons.filled.Stop
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.compose.ui.window.Dialog
import androidx.core.content.ContextCompat
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Cap in seconds for a voice recording: the countdown takes one tick per second, so 30 ticks pass,
 * about 30 s, before the recorder is stopped.
 */
internal const val AUDIO_SECONDS = 30
/**
 * Cap in seconds for a video recording: 10 one-second ticks, after which the active recording is
 * stopped and finalized.
 */
internal const val VIDEO_SECONDS = 10
/**
 * ARGB value with an 0xFF alpha, so every dialog surface in this file is fully opaque.
 */
private val CardBg = Color(0xFF1C1C2E)

/**
 * Voice check-in: records [AUDIO_SECONDS] of audio to a file, uploads it, then closes.
 * Counts down as it records and auto-stops at the cap.
 */
@Composable
fun VoiceCheckInDialog(userName: String, onClose: () -> Unit) {
    val ctx = LocalContext.current
    // Remembered so one holder survives recomposition; the recording effect, the dismiss handlers
    // and the disposal effect all receive this same instance.
    val recorder = remember { AudioRecorderHolder(ctx) }
    // Starts at Recording even before permission is granted; the recording effect refuses to start
    // unless the phase is still Recording, and its countdown ends as soon as the phase changes.
    var phase by remember { mutableStateOf(VoicePhase.Recording) }
    var remaining by remember { mutableIntStateOf(AUDIO_SECONDS) }
    var errorMsg by remember { mutableStateOf("") }
    var permissionAsked by remember { mutableStateOf(false) }

    // Read once from the current grant; afterwards only the launcher callback changes it, which
    // restarts the recording effect keyed on it.
    var hasPermission by remember {
        mutableStateOf(ContextCompat.checkSelfPermission(ctx, Manifest.permission.RECORD_AUDIO)
                == PackageManager.PERMISSION_GRANTED)
    }
    val permLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        hasPermission = granted
        // On denial hasPermission stays false, so the recording effect is not restarted and the
        // dialog stays on the Error screen.
        if (!granted) {
            errorMsg = "Microphone permission is needed to send a voice check-in."
            phase = VoicePhase.Error
        }
    }

    // Kick off permission request automatically once when we land here without it.
    LaunchedEffect(Unit) {
        // permissionAsked is remembered, so the request is made at most once while this dialog
        // stays in composition.
        if (!hasPermission && !permissionAsked) {
            permissionAsked = true
            permLauncher.launch(Manifest.permission.RECORD_AUDIO)
        }
    }

    // Record + countdown + auto-upload once permission is granted.
    LaunchedEffect(hasPermission) {
        // Runs at first composition and again each time hasPermission changes; a false flag or a
        // phase already moved to Error ends the effect without recording.
        if (!hasPermission || phase != VoicePhase.Recording) return@LaunchedEffect
        // start() reports success as a Boolean; on false the dialog shows the error before any
        // countdown begins.
        if (!recorder.start()) {
            errorMsg = "Couldn't start recording."
            phase = VoicePhase.Error
            return@LaunchedEffect
        }
        // Reset so a restarted effect always counts down from the full cap.
        remaining = AUDIO_SECONDS
        // Example: remaining goes 30, 29, … 0 over 30 passes of delay(1000); if anything moves the
        // phase away from Recording, the loop exits early with seconds left.
        while (remaining > 0 && phase == VoicePhase.Recording) {
            delay(1000)
            remaining--
        }
        // A phase change during the countdown ends the effect here, without stopping the recorder
        // or uploading.
        if (phase != VoicePhase.Recording) return@LaunchedEffect
        // stop() may yield no file; that case skips the upload and is reported as an upload
        // failure.
        val file = recorder.stop()
        phase = VoicePhase.Uploading
        val ok = if (file != null) {
            // The upload runs on the IO dispatcher and the effect suspends until it returns a
            // Boolean result.
            withContext(Dispatchers.IO) { uploadVoiceCheckIn(ctx, userName, file) }
        } else false
        if (ok) {
            phase = VoicePhase.Sent
            // The pause keeps the Sent screen visible for 1.5 s; if the dialog leaves composition
            // first, the effect is cancelled here and onClose is not called.
            delay(1500)
            onClose()
        } else {
            errorMsg = "Upload failed. Please try again."
            phase = VoicePhase.Error
        }
    }

    // Keyed on Unit, so the disposal result built by VoiceRecorderDispose for this recorder runs
    // once, when the dialog leaves composition.
    DisposableEffect(Unit) { VoiceRecorderDispose(recorder) }

    Dialog(onDismissRequest = VoiceCheckInDismiss(recorder, onClose)) {
        Surface(shape = RoundedCornerShape(20.dp), color = CardBg) {
            Column(Modifier.padding(24.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                when (phase) {
                    VoicePhase.Recording -> {
                        Icon(Icons.Default.Mic, null, tint = Gold, modifier = Modifier.size(48.dp))
                        Spacer(Modifier.height(12.dp))
                        Text("Recording your check-in…",
                            style = MaterialTheme.typography.titleMedium, color = Color.White)
                        Spacer(Modifier.height(4.dp))
                        Text("${remaining}s left", style = MaterialTheme.typography.bodySmall,
                            color = White70)
                        Spacer(Modifier.height(20.dp))
                        // Cancel here and Close on the error screen share the handler built by
                        // VoiceCheckInDismissButton.
                        OutlinedButton(onClick = VoiceCheckInDismissButton(recorder, onClose)) { Text("Cancel") }
                    }
                    VoicePhase.Uploading -> {
                        CircularProgressIndicator(color = Gold, modifier = Modifier.size(40.dp))
                        Spacer(Modifier.height(12.dp))
                        Text("Sending your check-in…", color = Color.White)
                    }
                    VoicePhase.Sent -> {
                        Icon(Icons.Default.CheckCircle, null, tint = Gold, modifier = Modifier.size(48.dp))
                        Spacer(Modifier.height(12.dp))
                        Text("Check-in sent!", style = MaterialTheme.typography.titleMedium,
                            color = Color.White)
                    }
                    VoicePhase.Error -> {
                        Icon(Icons.Default.ErrorOutline, null, tint = Color.Red, modifier = Modifier.size(48.dp))
                        Spacer(Modifier.height(12.dp))
                        Text(errorMsg, color = Color.White, textAlign = TextAlign.Center)
                        Spacer(Modifier.height(16.dp))
                        Button(onClick = VoiceCheckInDismissButton(recorder, onClose),
                            colors = ButtonDefaults.buttonColors(containerColor = Gold)) {
                            Text("Close", color = MaterialTheme.colorScheme.onPrimary)
                        }
                    }
                }
            }
        }
    }
}

/** Stops the recording (if any) and unbinds the camera, ignoring failures of either. */
internal fun stopAndUnbind(recording: Recording?, controller: LifecycleCameraController?) {
    // Separate try blocks mean a failing stop still lets the unbind run; null arguments are
    // skipped by the safe calls.
    try { recording?.stop() } catch (_: Exception) {}
    try { controller?.unbind() } catch (_: Exception) {}
}

/**
 * Video check-in: live CameraX preview, records [VIDEO_SECONDS] to a temp .mp4, uploads it,
 * then closes. Recording auto-stops at the cap.
 */
@Composable
fun VideoCheckInDialog(userName: String, onClose: () -> Unit) {
    val ctx = LocalContext.current
    val lifecycleOwner = LocalLifecycleOwner.current
    val scope = rememberCoroutineScope()
    // Remembered so the AndroidView factory and the binding effect use the same preview and
    // controller across recompositions.
    val previewView = remember { PreviewView(ctx) }
    val controller = remember { LifecycleCameraController(ctx) }

    // Stays Initializing while permission is pending and until the camera is bound; the preview
    // overlay shows "Starting camera…" throughout.
    var phase by remember { mutableStateOf(VideoPhase.Initializing) }
    var remaining by remember { mutableIntStateOf(VIDEO_SECONDS) }
    var errorMsg by remember { mutableStateOf("") }
    // Kept in state so the stop button, Cancel, dismiss and disposal can all reach the recording
    // started inside the effect.
    var activeRecording by remember { mutableStateOf<Recording?>(null) }
    var permissionAsked by remember { mutableStateOf(false) }

    // Both grants are required because the recording is started with audio enabled.
    var hasPermission by remember {
        mutableStateOf(
            ContextCompat.checkSelfPermission(ctx, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED &&
            ContextCompat.checkSelfPermission(ctx, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED
        )
    }
    // If either permission is refused, the combined flag is false and the dialog switches to
    // Error.
    val permLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { result ->
        hasPermission = (result[Manifest.permission.CAMERA] == true) &&
                (result[Manifest.permission.RECORD_AUDIO] == true)
        if (!hasPermission) {
            errorMsg = "Camera and microphone permission are needed for a video check-in."
            phase = VideoPhase.Error
        }
    }

    // Request permissions automatically once when the dialog opens.
    LaunchedEffect(Unit) {
        if (!hasPermission && !permissionAsked) {
            permissionAsked = true
            permLauncher.launch(arrayOf(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO))
        }
    }

    // Bind the camera + immediately start recording once permission is granted.
    LaunchedEffect(hasPermission) {
        // Keyed on hasPermission, so binding and recording begin only after the flag turns true.
        if (!hasPermission) return@LaunchedEffect
        try {
            // Preview is not among the use cases toggled here, so the PreviewView still shows the
            // camera while only video capture is enabled.
            controller.setEnabledUseCases(CameraController.VIDEO_CAPTURE)
            // The ordered list makes HD the first choice, with SD as the fallback.
            controller.setVideoCaptureQualitySelector(
                QualitySelector.fromOrderedList(listOf(Quality.HD, Quality.SD))
            )
            controller.cameraSelector = CameraSelector.DEFAULT_FRONT_CAMERA
            controller.bindToLifecycle(lifecycleOwner)
            // The view is attached after binding, so any binding exception leaves the preview
            // without a controller.
            previewView.controller = controller
        } catch (e: Exception) {
            errorMsg = "Couldn't start the camera."; phase = VideoPhase.Error; return@LaunchedEffect
        }

        // The nanoTime suffix gives each attempt its own file name in the app cache directory.
        val file = File(ctx.cacheDir, "video-checkin-${System.nanoTime()}.mp4")
        phase = VideoPhase.Recording
        remaining = VIDEO_SECONDS
        try {
            val options = FileOutputOptions.Builder(file).build()
            // Events are delivered on the main executor, so the callback's writes to phase and
            // errorMsg happen on the main thread.
            activeRecording = controller.startRecording(
                options, AudioConfig.create(true),
                ContextCompat.getMainExecutor(ctx)
            ) { event ->
                if (event is VideoRecordEvent.Finalize) {
                    // A failed finalize deletes the partial file; setting Error also ends the
                    // countdown loop below.
                    if (event.hasError()) {
                        file.delete()
                        errorMsg = "Recording failed."; phase = VideoPhase.Error
                    } else if (!scope.isActive) {
                        // Cancelled or closed while recording: the dialog's scope is gone, so
                        // nothing will upload the file; it is removed instead.
                        file.delete()
                    } else {
                        // Setting Uploading inside the callback ends the countdown loop and keeps
                        // the loop's final stop call from running.
                        phase = VideoPhase.Uploading
                        scope.launch {
                            // The camera is unbound before the upload, since recording is over by
                            // the time Finalize arrives.
                            controller.unbind()
                            val ok = withContext(Dispatchers.IO) {
                                uploadVideoCheckIn(ctx, userName, file)
                            }
                            // Same 1.5 s pause as the voice dialog, so the Sent text shows before
                            // onClose.
                            if (ok) { phase = VideoPhase.Sent; delay(1500); onClose() }
                            else { errorMsg = "Upload failed. Please try again."; phase = VideoPhase.Error }
                        }
                    }
                }
            }
        } catch (e: Exception) {
            // Reached when startRecording throws; phase was already Recording, so this moves it
            // straight to Error.
            errorMsg = "Couldn't start recording."; phase = VideoPhase.Error; return@LaunchedEffect
        }

        // Countdown; stop at the cap (which triggers the Finalize upload above).
        while (remaining > 0 && phase == VideoPhase.Recording) {
            delay(1000)
            remaining--
        }
        // stop() returns before the file is finalized; the Finalize event then arrives through the
        // listener and starts the upload.
        if (phase == VideoPhase.Recording) activeRecording?.stop()
    }

    DisposableEffect(Unit) {
        onDispose {
            // activeRecording is a delegated state read, so disposal sees the recording current at
            // that moment, not the value at first composition.
            stopAndUnbind(activeRecording, controller)
        }
    }

    // Stops and unbinds before calling onClose; disposal later calls stopAndUnbind again, and its
    // try blocks absorb any failure from that repeat.
    Dialog(onDismissRequest = {
        stopAndUnbind(activeRecording, controller)
        onClose()
    }) {
        Surface(shape = RoundedCornerShape(20.dp), color = CardBg) {
            Column(Modifier.padding(16.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                // Live preview area.
                Box(
                    modifier = Modifier.fillMaxWidth().height(280.dp)
                        .clip(RoundedCornerShape(12.dp)).background(Color.Black),
                    contentAlignment = Alignment.Center
                ) {
                    AndroidView(factory = { previewView }, modifier = Modifier.fillMaxSize())
                    // A translucent black scrim with a spinner covers the preview while the camera
                    // starts and while the file uploads.
                    if (phase == VideoPhase.Uploading || phase == VideoPhase.Initializing) {
                        Column(modifier = Modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.45f)),
                            horizontalAlignment = Alignment.CenterHorizontally,
                            verticalArrangement = Arrangement.Center) {
                            CircularProgressIndicator(color = Gold)
                            Spacer(Modifier.height(8.dp))
                            Text(if (phase == VideoPhase.Uploading) "Sending your check-in…" else "Starting camera…",
                                color = Color.White)
                        }
                    }
                }
                Spacer(Modifier.height(12.dp))
                // Initializing and Uploading show no text here because the preview overlay already
                // carries their message.
                when (phase) {
                    VideoPhase.Recording -> Text("${remaining}s left",
                        style = MaterialTheme.typography.titleSmall, color = Gold)
                    VideoPhase.Sent -> Text("Check-in sent!", color = Gold,
                        style = MaterialTheme.typography.titleSmall)
                    VideoPhase.Error -> Text(errorMsg, color = Color.Red, textAlign = TextAlign.Center)
                    else -> {}
                }
                Spacer(Modifier.height(12.dp))
                // Record affordance: a filled circle. Stop early / cancel.
                Box(modifier = Modifier.size(64.dp).clip(CircleShape)
                    .background(if (phase == VideoPhase.Recording) Color.Red else Gold)
                    .clickable {
                        // Tapping during recording stops early; the shorter clip is finalized and
                        // uploaded by the same Finalize path as at the cap, and taps in any other
                        // phase do nothing.
                        if (phase == VideoPhase.Recording) activeRecording?.stop()
                    }, contentAlignment = Alignment.Center) {
                    Icon(if (phase == VideoPhase.Recording) Icons.Default.Stop else Icons.Default.FiberManualRecord,
                        null, tint = Color.White, modifier = Modifier.size(36.dp))
                }
                Spacer(Modifier.height(8.dp))
                // Outside recording the label is blank rather than removed, so the text slot stays
                // in the column.
                Text(if (phase == VideoPhase.Recording) "Tap to stop" else "",
                    style = MaterialTheme.typography.bodySmall, color = White70)
                Spacer(Modifier.height(8.dp))
                // Cancel releases the recording and camera the same way as dismissing the dialog.
                OutlinedButton(onClick = {
                    stopAndUnbind(activeRecording, controller)
                    onClose()
                }) { Text("Cancel") }
            }
        }
    }
}

/** Picker for a voice or video check-in. */
@Composable
fun MediaCheckInChooser(onVoice: () -> Unit, onVideo: () -> Unit, onDismiss: () -> Unit) {
    // The chooser only forwards taps to its callbacks; opening the chosen dialog is left to the
    // caller.
    Dialog(onDismissRequest = onDismiss) {
        Surface(shape = RoundedCornerShape(20.dp), color = CardBg) {
            Column(Modifier.padding(20.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                Text("How would you like to check in?",
                    style = MaterialTheme.typography.titleMedium, color = Color.White)
                Spacer(Modifier.height(16.dp))
                Button(onClick = onVoice,
                    modifier = Modifier.fillMaxWidth(),
                    colors = ButtonDefaults.buttonColors(containerColor = Gold)) {
                    // The durations in these labels are literal text and do not follow
                    // AUDIO_SECONDS or VIDEO_SECONDS if those change.
                    Text("🎙 Live Voice (30s)", color = MaterialTheme.colorScheme.onPrimary)
                }
                Spacer(Modifier.height(10.dp))
                OutlinedButton(onClick = onVideo, modifier = Modifier.fillMaxWidth()) {
                    Text("🎬 Live Video (10s)", color = Gold)
                }
                Spacer(Modifier.height(8.dp))
                TextButton(onClick = onDismiss) { Text("Cancel", color = White70) }
            }
        }
    }
}
