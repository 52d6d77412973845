/*
 * Drives MainActivity through Compose semantics and checks the effects at the stub backend and in
 * the local stores: a check-in tap, an SOS slide, a broadcast dialog, an answer to an emergency
 * alert, and the offline state. Each test first seeds stores or backend state, then calls launch,
 * which marks the subscription active and saves onboarded Interval settings so the app opens on
 * Main. Assertions read the stub per user through me, so they see only what this device sent.
 */
package com.telmelix.imok

import android.Manifest
import android.app.Application
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.text.format.DateUtils
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeRight
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

/** Main, through MainActivity against the stubs/ backend: check-in, SOS, broadcast, emergency alert, offline. */
@RunWith(AndroidJUnit4::class)
class MainScreenTest {
    /**
     * Order 0 makes this the outermost rule, so it wraps the WorkManager and Compose rules for
     * each test.
     */
    @get:Rule(order = 0) val backend = StubBackendRule()
    @get:Rule(order = 1) val workManager = TestWorkManagerRule()
    /**
     * An empty Compose rule launches nothing itself; it attaches to the activity each test starts
     * through ActivityScenario.
     */
    @get:Rule(order = 2) val compose = createEmptyComposeRule()

    private val context: Context = ApplicationProvider.getApplicationContext()
    /**
     * A getter, so the id is read from PushApi each time an assertion uses it.
     */
    private val me get() = PushApi.userId(context)

    private fun launch(): ActivityScenario<MainActivity> {
        // Without an active subscription the app stops at the paywall, so this has to come before
        // the launch.
        markSubscriptionActive(context, true)
        // Interval mode without a check-in has no deadline: the monitor run at start neither reminds
        // nor alerts, whatever the time of day.
        SettingsStore.save(context, AppSettings(userName = "Ann", checkInMode = CheckInMode.Interval), 0L, true)
        // waitForIdle lets the first composition settle before any node lookup.
        return ActivityScenario.launch(MainActivity::class.java).also { compose.waitForIdle() }
    }

    /**
     * Polls for up to 15 s until at least one node shows exactly this text. Using onAllNodes
     * avoids the failure that a single-node lookup raises when no node or several nodes match.
     */
    private fun waitForText(text: String) = compose.waitUntil(15_000) {
        compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
    }

    /**
     * onNode needs exactly one scrollable node. performScrollToNode then scrolls it until a node
     * matching the matcher is in view, and throws if no node matches.
     */
    private fun scrollTo(matcher: androidx.compose.ui.test.SemanticsMatcher) =
        compose.onNode(hasScrollAction()).performScrollToNode(matcher)

    @Test
    fun imOkSendsTheCheckInWithTheNameAndShowsItsTimeAndHistoryRow() {
        launch()
        compose.onNodeWithContentDescription("I'm OK").performClick()
        // The send runs asynchronously, so the test polls the stub until the check-in arrives.
        compose.waitUntil(10_000) { backend.stub.checkins(me).isNotEmpty() }
        // single() also proves that the one tap sent exactly one check-in.
        assertEquals("Ann", backend.stub.checkins(me).single().getString("userName"))
        waitForText("Sent")

        // The expected label is built from the stored lastCheckIn, formatted as time only, which
        // is the same value the app saved.
        val at = SettingsStore.load(context).lastCheckIn
        assertTrue(at > 0)
        compose.onNodeWithText("Checked in at " + DateUtils.formatDateTime(context, at, DateUtils.FORMAT_SHOW_TIME))
            .assertExists()
        // The history row sits below the fold; scrolling to "Ann" fails if no row carries the
        // name.
        scrollTo(hasText("Ann"))
    }

    @Test
    fun sosSlidPastTheThresholdSendsTheLocationAndAShortSlideSendsNothing() {
        // Bob is the only contact, so he is at index 0 of the alert's contacts array.
        ContactStore.save(context, listOf(ContactLite("Bob", "bob", null)))
        // Granting fine location and seeding a GPS last-known fix gives the SOS coordinates that
        // the assertions can match exactly.
        shadowOf(context as Application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val lm = context.getSystemService(LocationManager::class.java)
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 47.5; longitude = 8.25; time = System.currentTimeMillis()
        })
        launch()
        scrollTo(hasContentDescription("SOS"))
        val thumb = compose.onNodeWithContentDescription("SOS")

        // A 40 px drag from the thumb's centre falls short of the threshold, so no alert may reach
        // the stub.
        thumb.performTouchInput { swipeRight(startX = centerX, endX = centerX + 40f) }
        compose.waitForIdle()
        assertTrue(backend.stub.alerts(me).isEmpty())

        // A 2000 px drag carries the thumb well past the threshold.
        thumb.performTouchInput { swipeRight(startX = centerX, endX = centerX + 2000f) }
        compose.waitUntil(15_000) { backend.stub.alerts(me).isNotEmpty() }
        val alert = backend.stub.alerts(me).single()
        assertEquals("manual_sos", alert.getString("alertType"))
        assertEquals("Bob", alert.getJSONArray("contacts").getJSONObject(0).getString("name"))
        assertEquals(47.5, alert.getJSONObject("location").getDouble("latitude"), 1e-9)
        assertEquals(8.25, alert.getJSONObject("location").getDouble("longitude"), 1e-9)
    }

    @Test
    fun aBroadcastShowsOnceAndNotAfterItIsDismissed() {
        // The broadcast is posted before launch, so the app finds it unseen when it starts.
        backend.stub.postBroadcast("Maintenance", "The service restarts at 2am.")
        val app = launch()
        waitForText("The service restarts at 2am.")
        compose.onNodeWithText("Close").performClick()
        compose.onNodeWithText("The service restarts at 2am.").assertDoesNotExist()

        // recreate rebuilds the activity. The dismissed broadcast must not come back.
        app.recreate()
        compose.waitForIdle()
        // A null result means no unseen broadcast is left for this device.
        assertNull(runBlocking { BroadcastApi.fetchUnseen(context) })
        compose.waitForIdle()
        compose.onNodeWithText("The service restarts at 2am.").assertDoesNotExist()
    }

    @Test
    fun answeringAnEmergencyAlertAcksItAndRemovesTheCard() {
        // The alert expires 3,600,000 ms (one hour) from now, so it is still active when Main
        // reads the store.
        EmergencyAlertStore.add(context, EmergencyAlertModel(
            "fl-1", "Flood Warning", "Severe", "Flooding expected along the river.",
            System.currentTimeMillis() + 3_600_000, emptyList(),
        ))
        launch()
        waitForText("Flooding expected along the river.")
        compose.onNodeWithText("Not OK").performClick()
        compose.waitUntil(10_000) { backend.stub.acks(me).isNotEmpty() }
        val ack = backend.stub.acks(me).single()
        // Both fields are compared as one list, so a single failure message shows both.
        assertEquals(listOf("fl-1", "not_ok"), listOf(ack.getString("alertId"), ack.getString("status")))
        compose.waitUntil(5_000) { compose.onAllNodesWithText("Flooding expected along the river.").fetchSemanticsNodes().isEmpty() }
        // Hiding the card is not enough; the store must be empty too.
        assertTrue(EmergencyAlertStore.active(context).isEmpty())
    }

    @Test
    fun withTheBackendDownMainShowsOfflineAndTheCheckInOffersRetry() {
        // Stopping the stub before launch means the first request already fails.
        backend.stub.stop()
        launch()
        compose.onNodeWithContentDescription("I'm OK").performClick()
        waitForText("Tap to retry")
        waitForText("Offline — can't reach the I'm OK server")
    }
}
