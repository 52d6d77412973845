/*
 * Covers media check-ins through MainActivity: a voice recording uploaded to the stub, a video
 * attempt that stops for lack of a camera, a refused microphone, and a loved one's voice clip
 * reaching a VideoView. launch saves low-power settings, and the test advances Compose's clock
 * past the recording countdown. The recording tests either write the bytes the recorder would have
 * produced or answer the permission request by hand. videoView and find search every attached
 * window, because the player opens in a dialog outside the Compose tree.
 */
package com.telmelix.imok

import android.Manifest
import android.app.Application
import android.content.Context
import android.content.pm.PackageManager
import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import android.widget.VideoView
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.core.view.children
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.io.File
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

/** Voice check-ins from Main and playing a loved one's media, against the stubs/ backend. */
@RunWith(AndroidJUnit4::class)
class MediaCheckInTest {
    @get:Rule(order = 0) val backend = StubBackendRule()
    @get:Rule(order = 1) val workManager = TestWorkManagerRule()
    @get:Rule(order = 2) val compose = createEmptyComposeRule()

    private val context: Context = ApplicationProvider.getApplicationContext()
    private val me get() = PushApi.userId(context)
    /**
     * A fixed, non-uniform payload, so assertArrayEquals catches any truncation or reordering on
     * the way up or down.
     */
    private val audio = ByteArray(2048) { it.toByte() }

    private fun launch(): ActivityScenario<MainActivity> {
        markSubscriptionActive(context, true)
        // Low power keeps the I'm OK button still while the test clock runs the 30 s countdown.
        SettingsStore.save(context, AppSettings(userName = "Ann", lowPower = true), 0L, true)
        return ActivityScenario.launch(MainActivity::class.java).also { compose.waitForIdle() }
    }

    private fun waitForText(text: String) = compose.waitUntil(15_000) {
        compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
    }

    /**
     * Two clicks: the Voice button, then the option whose label contains "Live Voice". A substring
     * match is used because the label carries more text.
     */
    private fun openVoiceCheckIn() {
        compose.onNodeWithText("Voice").performClick()
        compose.onNodeWithText("Live Voice", substring = true).performClick()
        compose.waitForIdle()
    }

    @Test
    fun aVoiceCheckInFromMainIsStoredAtTheBackendAndTheDialogCloses() {
        shadowOf(context as Application).grantPermissions(Manifest.permission.RECORD_AUDIO)
        launch()
        openVoiceCheckIn()
        compose.onNodeWithText("Recording your check-in…").assertExists()
        // On a device the recorder fills the file it was handed; Robolectric's recorder writes nothing.
        context.cacheDir.listFiles { f -> f.name.startsWith("voice-checkin-") }!!.single().writeBytes(audio)

        // Advancing the test clock 31 s passes the 30 s countdown, so the recording ends and the
        // upload starts.
        compose.mainClock.advanceTimeBy(31_000)
        compose.waitUntil(10_000) { backend.stub.media(me, "audio") != null }
        assertArrayEquals(audio, backend.stub.media(me, "audio"))
        waitForText("Check-in sent!")
        // The confirmation closes itself after a delay on the same clock; 2 s more is enough for
        // it to be gone.
        compose.mainClock.advanceTimeBy(2_000)
        compose.onNodeWithText("Check-in sent!").assertDoesNotExist()
    }

    @Test
    fun aVideoCheckInBindsTheCameraAsFarAsRobolectricHasOne() {
        shadowOf(context as Application).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        launch()
        compose.onNodeWithText("Video").performClick()
        compose.onNodeWithText("Live Video", substring = true).performClick()
        // CameraX is configured (its camera2 provider in the manifest) and binds; with no camera
        // device here the recording itself can't start, and the dialog says so.
        waitForText("Couldn't start recording.")
        // The failed start must not have uploaded any video.
        assertNull(backend.stub.media(me, "video"))
    }

    @Test
    fun withTheMicrophoneRefusedTheDialogSaysSoAndNothingIsUploaded() {
        val app = launch()
        openVoiceCheckIn()
        @Suppress("DEPRECATION")
        app.onActivity { a ->
            val asked = shadowOf(a).lastRequestedPermission
            // Replays the request the activity actually made, with its own request code, and
            // answers it DENIED as the system dialog would.
            a.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        }
        waitForText("Microphone permission is needed to send a voice check-in.")
        assertNull(backend.stub.media(me, "audio"))
    }

    @Test
    fun aContactsVoiceCheckInShowsOnLovedOnesAndIsDownloadedToThePlayer() {
        // Linking at the stub makes Bob's upload appear under this user's Loved ones.
        backend.stub.link(me, "Ann", "bob", "Bob")
        // Bob's phone uploads his voice check-in.
        assertTrue(MediaUploader.uploadAudio("bob", "Bob", File(context.cacheDir, "bob.m4a").apply { writeBytes(audio) }, 30))
        launch()
        compose.onNodeWithText("Loved ones").performClick()
        // Here "Voice" is Bob's clip entry on the Loved ones screen.
        waitForText("Voice")
        compose.onNodeWithText("Voice").performClick()
        // The player's dialog window attaches on the main looper, which Robolectric runs only when idled.
        compose.waitForIdle()
        // The player is found by walking window roots, polled until its dialog window exists.
        compose.waitUntil(10_000) { videoView() != null }
        // The shadow VideoView records the path it was given. Reading that file proves the
        // download wrote Bob's exact bytes.
        assertArrayEquals(audio, File(shadowOf(videoView()!!).videoPath).readBytes())
    }

    /**
     * Returns the first VideoView in any attached window, or null while none is shown.
     */
    private fun videoView(): VideoView? = WindowManagerGlobal.getInstance().windowViews.firstNotNullOfOrNull(::find)

    /**
     * Searches depth-first. A VideoView is returned as itself, a ViewGroup's children are searched
     * in order, and any other view yields null.
     */
    private fun find(v: View): VideoView? = v as? VideoView ?: (v as? ViewGroup)?.children?.firstNotNullOfOrNull(::find)
}
