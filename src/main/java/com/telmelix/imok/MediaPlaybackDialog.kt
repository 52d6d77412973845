/*
 * Shows a dialog that plays one media check-in while the shared playing state holds a contact
 * name, contact user id and media type. Keyed on that triple, a coroutine downloads the bytes,
 * writes them to a cache file off the main thread and publishes the file. Until then the dialog
 * shows a spinner, or an error text if any step throws. Closing or dismissing clears the state,
 * which hides the dialog, and the disposal effect deletes the file.
 */
package com.telmelix.imok

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.compose.ui.window.Dialog
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Plays the media check-in a loved one sent: [playing] holds (contact name, contact user id, media
 * type) while shown. The media is downloaded, written to a temp file and played in a VideoView
 * (which plays audio as well); clearing [playing] closes it.
 */
@Composable
fun MediaPlaybackDialog(userId: String, playing: MutableState<Triple<String, String, String>?>) {
    val item = playing.value ?: return
    val (name, contactUserId, type) = item
    val context = LocalContext.current
    // Keyed on the triple, so a new check-in starts with no file and no failure left over from the
    // last one.
    val file = remember(item) { mutableStateOf<File?>(null) }
    val failed = remember(item) { mutableStateOf(false) }

    LaunchedEffect(item) {
        try {
            val bytes = ImOkBackend.downloadMediaCheckIn(userId, contactUserId, type)
            // The nanoTime stamp gives each playback its own file; a "video" type gets .mp4, and
            // any other type gets .m4a.
            val out = File(context.cacheDir, "playback-${System.nanoTime()}.${if (type == "video") "mp4" else "m4a"}")
            withContext(Dispatchers.IO) { writeMediaPlaybackBytes(out, bytes) }
            file.value = out
        } catch (_: Exception) {
            failed.value = true
        }
    }
    // The temp file only backs this playback; it goes when the dialog does.
    DisposableEffect(item) { onDispose { file.value?.delete() } }

    Dialog(onDismissRequest = { playing.value = null }) {
        Surface(shape = RoundedCornerShape(20.dp), color = Dark) {
            Column(Modifier.padding(16.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                Text("$name · $type", color = Color.White, fontWeight = FontWeight.SemiBold)
                val ready = file.value
                // A loaded file wins over the failure flag, and the spinner shows only while
                // neither is set.
                when {
                    ready != null -> AndroidView(
                        factory = MediaPlaybackVideoFactory(ready),
                        modifier = Modifier.fillMaxWidth().height(280.dp).padding(top = 12.dp),
                        onRelease = MediaPlaybackStop,
                    )
                    failed.value -> Text("Couldn't load this check-in.", color = AlertRed,
                        modifier = Modifier.padding(top = 12.dp))
                    else -> CircularProgressIndicator(color = Gold, modifier = Modifier.padding(top = 12.dp))
                }
                // Clearing the state makes the early return at the top end the dialog.
                TextButton(onClick = { playing.value = null }, content = SharedComposables.closeLabel)
            }
        }
    }
}
