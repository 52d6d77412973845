/*
 * Starts MainActivity as on a fresh install and checks that the onboarding welcome text is on
 * screen. Before the asserts, the whole semantics tree is walked, every text and content
 * description is printed, and a PNG of the window is saved under target/screenshots.
 */
package com.telmelix.imok

import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import android.view.PixelCopy
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onRoot
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/**
 * The start (README: `mvn -B test -Dtest=AppStartTest`): MainActivity on a fresh install with the
 * backend's stand-in running; prints what the screen shows and saves a screenshot.
 */
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStartTest {
    /**
     * Rule order runs from outside in: the backend is up first, then WorkManager, and only then
     * does the compose rule launch the activity, so start-up calls already reach both.
     */
    @get:Rule(order = 0) val backend = StubBackendRule()
    @get:Rule(order = 1) val workManager = TestWorkManagerRule()
    @get:Rule(order = 2) val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun freshInstallOpensOnTheOnboardingWelcome() {
        compose.waitForIdle()
        val texts = mutableListOf<String>()
        // Texts are collected as they are and content descriptions in square brackets, so the
        // printout tells the two apart.
        fun collect(node: SemanticsNode) {
            node.config.getOrNull(SemanticsProperties.Text)?.forEach { texts += it.text }
            node.config.getOrNull(SemanticsProperties.ContentDescription)?.forEach { texts += "[$it]" }
            node.children.forEach(::collect)
        }
        // The unmerged tree keeps texts inside merged nodes, such as button labels, as separate
        // entries.
        collect(compose.onRoot(useUnmergedTree = true).fetchSemanticsNode())
        println("Screen shows:\n  " + texts.joinToString("\n  "))
        println("Screenshot: " + screenshot(File("target/screenshots/start.png")).absolutePath)

        val welcome = compose.activity.getString(R.string.welcome_description)
        assertTrue("welcome text missing from $texts", welcome in texts)
    }

    /** PixelCopy of the window (captureToImage never completes under Robolectric). */
    private fun screenshot(out: File): File {
        val window = compose.activity.window
        val bitmap = Bitmap.createBitmap(window.decorView.width, window.decorView.height, Bitmap.Config.ARGB_8888)
        // -1 marks that the PixelCopy callback has not run yet.
        var result = -1
        PixelCopy.request(window, bitmap, { result = it }, Handler(Looper.getMainLooper()))
        // The callback is posted to the main looper, so it must be drained before the result is
        // read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(PixelCopy.SUCCESS, result)
        out.parentFile!!.mkdirs()
        out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return out
    }
}
