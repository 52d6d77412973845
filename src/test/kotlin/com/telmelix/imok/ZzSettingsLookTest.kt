package com.telmelix.imok

import android.Manifest
import android.app.Application
import android.content.Context
import android.graphics.Bitmap
import android.location.Location
import android.location.LocationManager
import android.os.Handler
import android.os.Looper
import android.view.PixelCopy
import android.view.Window
import androidx.compose.ui.test.*
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog

/** Scratch: screenshots of Settings, Medical Info, Confidence and the add dialog (to be deleted). */
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h2000dp")
class ZzSettingsLookTest {
    @get:Rule(order = 0) val backend = StubBackendRule()
    @get:Rule(order = 1) val workManager = TestWorkManagerRule()
    @get:Rule(order = 2) val compose = createEmptyComposeRule()
    private val context: Context = ApplicationProvider.getApplicationContext()

    private fun shot(window: Window, name: String) {
        if (compose.mainClock.autoAdvance) compose.waitForIdle()
        val v = window.decorView
        val bitmap = Bitmap.createBitmap(v.width, v.height, Bitmap.Config.ARGB_8888)
        PixelCopy.request(window, bitmap, {}, Handler(Looper.getMainLooper()))
        shadowOf(Looper.getMainLooper()).idle()
        File("target/screenshots").mkdirs()
        File("target/screenshots/$name.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    @Test
    fun look() {
        markSubscriptionActive(context, true)
        shadowOf(context as Application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        shadowOf(context.getSystemService(LocationManager::class.java)).setLastKnownLocation(
            LocationManager.GPS_PROVIDER,
            Location(LocationManager.GPS_PROVIDER).apply { latitude = 47.5; longitude = 8.25; time = System.currentTimeMillis() },
        )
        SettingsStore.save(context, AppSettings(userName = "Ann", userEmail = "ann@example.org", confidenceEnabled = true, smartDetection = true,
            trustedLocations = listOf(TrustedLocation(name = "Church", latitude = 47.4, longitude = 8.2))), 0L, true)
        MedicalStore.save(context, MedicalInfo(bloodType = "O+", allergies = listOf("Penicillin", "Peanuts")))
        val sc = ActivityScenario.launch(MainActivity::class.java)
        lateinit var w: Window
        sc.onActivity { w = it.window }
        compose.onNodeWithText("Settings").performClick()
        compose.waitUntil(10_000) { compose.onAllNodesWithText("No active subscription.").fetchSemanticsNodes().isNotEmpty() }
        shot(w, "settings")
        compose.onNodeWithText("Medical Info").performClick()
        shot(w, "medical")
        compose.onNodeWithText("Save").performClick()
        compose.onNodeWithContentDescription("Back").performClick()
        compose.onNodeWithText("Confidence").performClick()
        compose.onNodeWithText("Test Now").performClick()
        compose.waitUntil(10_000) { compose.onAllNodesWithText("Would", substring = true).fetchSemanticsNodes().isNotEmpty() }
        shot(w, "confidence")
        compose.onNodeWithText("Add Location").performClick()
        compose.mainClock.autoAdvance = false
        repeat(30) { Thread.sleep(200); shadowOf(Looper.getMainLooper()).idle(); compose.mainClock.advanceTimeByFrame() }
        println("DIALOG " + ShadowDialog.getLatestDialog())
        shot(ShadowDialog.getLatestDialog().window!!, "add_dialog")
    }
}
