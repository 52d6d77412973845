package com.telmelix.imok

import android.Manifest
import android.app.Application
import android.content.Context
import android.graphics.Bitmap
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.os.Handler
import android.os.Looper
import android.view.PixelCopy
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowCameraCharacteristics
import org.robolectric.shadows.ShadowLog

// TEMPORARY probe (helper for issues 5/6); delete before handing back.
@RunWith(AndroidJUnit4::class)
class ZzMediaProbeTmpTest {
    @get:Rule(order = 0) val backend = StubBackendRule()
    @get:Rule(order = 1) val workManager = TestWorkManagerRule()
    @get:Rule(order = 2) val compose = createEmptyComposeRule()
    private val context: Context = ApplicationProvider.getApplicationContext()

    private fun launch(lowPower: Boolean = true): ActivityScenario<MainActivity> {
        markSubscriptionActive(context, true)
        SettingsStore.save(context, AppSettings(userName = "Ann", lowPower = lowPower), 0L, true)
        return ActivityScenario.launch(MainActivity::class.java).also { compose.waitForIdle() }
    }

    private fun texts(): String {
        val texts = mutableListOf<String>()
        fun collect(node: SemanticsNode) {
            node.config.getOrNull(SemanticsProperties.Text)?.forEach { texts += it.text }
            node.config.getOrNull(SemanticsProperties.ContentDescription)?.forEach { texts += "[$it]" }
            node.children.forEach(::collect)
        }
        compose.onAllNodes(isRoot(), useUnmergedTree = true).fetchSemanticsNodes().forEach(::collect)
        return texts.joinToString(" | ")
    }

    @Test @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun mainScreenshot() {
        val app = launch(lowPower = false)
        compose.onNodeWithContentDescription("I'm OK").performClick()
        compose.waitUntil(10_000) { backend.stub.checkins(PushApi.userId(context)).isNotEmpty() }
        compose.waitForIdle()
        println("PROBE main: " + texts())
        app.onActivity { a ->
            val w = a.window
            val bm = Bitmap.createBitmap(w.decorView.width, w.decorView.height, Bitmap.Config.ARGB_8888)
            var r = -1
            PixelCopy.request(w, bm, { r = it }, Handler(Looper.getMainLooper()))
            shadowOf(Looper.getMainLooper()).idle()
            println("PROBE pixelcopy $r")
            File("target/screenshots/main.png").also { it.parentFile!!.mkdirs() }.outputStream().use { bm.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
    }

    private fun runVideo(tag: String) {
        ShadowLog.stream = System.out
        shadowOf(context as Application).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        launch()
        compose.onNodeWithText("Video").performClick()
        compose.onNodeWithText("Live Video", substring = true).performClick()
        repeat(8) {
            compose.waitForIdle()
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(500)
            println("PROBE $tag t=$it: " + texts())
        }
        compose.mainClock.advanceTimeBy(11_000)
        compose.waitForIdle()
        println("PROBE $tag after 11s: " + texts())
        println("PROBE $tag cache: " + context.cacheDir.list()?.toList() + " media=" + backend.stub.media(PushApi.userId(context), "video")?.size)
    }

    @Test fun videoWithoutCamera() = runVideo("nocam")

    @Test fun videoWithFrontCamera() {
        val cm = context.getSystemService(CameraManager::class.java)
        val ch = ShadowCameraCharacteristics.newCameraCharacteristics()
        shadowOf(ch).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_FRONT)
        shadowOf(ch).set(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL, CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_FULL)
        shadowOf(cm).addCamera("1", ch)
        runVideo("frontcam")
    }
}
