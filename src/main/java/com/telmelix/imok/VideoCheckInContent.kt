/*
 * Draws the video check-in screen: a camera preview on top, with content below chosen by the
 * current phase. The caller owns all state as mutable holders. This composable only reads phase,
 * remaining and errorMsg, so when code elsewhere changes them the screen recomposes. The
 * controller, recording holder and onClose are passed to stopVideoRecording and retryVideoCheckIn,
 * which build the button handlers.
 */
package com.telmelix.imok

import androidx.camera.video.Recording
import androidx.camera.view.LifecycleCameraController
import androidx.camera.view.PreviewView
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.ErrorOutline
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView

@Composable
internal fun VideoCheckInContent(
    previewView:  PreviewView,
    phase:        MutableState<VideoPhase>,
    remaining:    MutableIntState,
    controller:   LifecycleCameraController,
    recording:    MutableState<Recording?>,
    errorMsg:     MutableState<String>,
    onClose:      () -> Unit,
) {
    Column(
        modifier            = Modifier.fillMaxWidth().padding(20.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // The factory returns the caller's existing PreviewView, so the preview that the camera
        // controller draws into is the one shown here. A 3:4 ratio makes the box taller than it is
        // wide.
        AndroidView(factory = { previewView }, modifier = Modifier.fillMaxWidth().aspectRatio(3f / 4f).clip(RoundedCornerShape(12.dp)))

        // Reading phase.value here subscribes this composable to it, so a phase change swaps the
        // content below the preview.
        when (phase.value) {
            VideoPhase.Initializing -> Text("Starting camera…", fontSize = 13.sp, color = White70)
            VideoPhase.Recording -> {
                // The countdown always shows "0:" followed by the seconds padded to two digits: 5
                // shows as "0:05" and 42 as "0:42".
                Text("0:${remaining.intValue.toString().padStart(2, '0')}", fontSize = 28.sp, fontWeight = FontWeight.Bold, fontFamily = FontFamily.Monospace, color = Color.White)
                Text("Recording — sends automatically", fontSize = 13.sp, color = White70)
                Text("Stored securely · deleted after 7 days", fontSize = 11.sp, color = White70)
                // stopVideoRecording runs during composition, and the function it returns becomes
                // the click handler.
                Button(onClick = stopVideoRecording(controller, onClose, recording)) { Text("I'm done — send now") }
            }
            VideoPhase.Uploading -> {
                CircularProgressIndicator(color = Gold)
                Text("Sending…", fontSize = 15.sp, color = Color.White)
            }
            VideoPhase.Sent -> {
                Icon(Icons.Filled.CheckCircle, null, tint = Color(0xFF34C759), modifier = Modifier.size(40.dp))
                Text("Sent", fontSize = 16.sp, fontWeight = FontWeight.SemiBold, color = Color.White)
            }
            VideoPhase.Error -> {
                Icon(Icons.Filled.ErrorOutline, null, tint = Color(0xFFFF9F0A), modifier = Modifier.size(36.dp))
                // An empty or whitespace-only message falls back to the generic text.
                Text(errorMsg.value.ifBlank { "Something went wrong." }, fontSize = 13.sp, color = Color.White)
                // As with the stop button, retryVideoCheckIn is called here to build the handler
                // rather than on click.
                Button(onClick = retryVideoCheckIn(controller, onClose, recording)) { Text("Try again") }
            }
        }
    }
}
