/*
 * Tests CheckInWorker and ImOkMessagingService against the stub. The worker is run by calling
 * doWork directly or through WorkManager's test driver; the service is fed RemoteMessages built
 * from data maps. onboarded stores a 24 h interval, a 1 h grace and a last check-in a chosen
 * number of ms ago, and that offset decides whether a pass reminds, alerts or does nothing.
 * Results are read from the titles of posted notifications and from what the stub received. Pushes
 * come either from bobChecksIn, whose event the stub queues for this user, or from hand-built maps
 * such as the emergency alerts.
 */
package com.telmelix.imok

import android.Manifest
import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.os.PowerManager
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performScrollToNode
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import androidx.work.WorkManager
import androidx.work.testing.TestListenableWorkerBuilder
import androidx.work.testing.WorkManagerTestInitHelper
import com.google.firebase.messaging.RemoteMessage
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** The check-in monitor and the push service, against the backend's stand-in. */
@RunWith(AndroidJUnit4::class)
class PushAndWorkerTest {
    @get:Rule(order = 0) val backend = StubBackendRule()
    @get:Rule(order = 1) val workManager = TestWorkManagerRule()
    @get:Rule(order = 2) val compose = createEmptyComposeRule()

    private val context: Context = ApplicationProvider.getApplicationContext()
    private val me get() = PushApi.userId(context)
    private val hour = 3600_000L

    /** Onboarded on a daily interval, the last check-in [ago] ms back; Bob is the one contact. */
    private fun onboarded(ago: Long, done: Boolean = true, tweak: (AppSettings) -> AppSettings = { it }) {
        // Confidence is off by default, so a score can't check in on its own; tests that need it
        // turn it on through tweak.
        val s = AppSettings(userName = "Ann", checkInMode = CheckInMode.Interval, intervalMs = 24 * hour,
            graceMs = hour, confidenceEnabled = false)
        // The last check-in is stored as now minus ago. For example, ago = 26 h puts it 2 h past
        // the 24 h deadline, which is beyond the 1 h grace.
        SettingsStore.save(context, tweak(s), System.currentTimeMillis() - ago, done)
        ContactStore.save(context, listOf(ContactLite("Bob", "bob", "bob@example.com")))
    }

    /**
     * Titles of every notification the shadow NotificationManager has recorded.
     */
    private fun titles() = shadowOf(context.getSystemService(NotificationManager::class.java)).allNotifications
        .map { it.extras.getCharSequence(Notification.EXTRA_TITLE).toString() }

    /**
     * Builds the worker outside WorkManager and runs doWork synchronously, so each call is exactly
     * one monitor pass.
     */
    private fun runWorker() = runBlocking { TestListenableWorkerBuilder<CheckInWorker>(context).build().doWork() }

    /**
     * Waits for work that finishes on other threads or the main looper. It idles the main looper
     * every 20 ms and fails after 10 s.
     */
    private fun waitFor(what: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!what()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20)
        }
    }

    /** The service as the host finds it: by the push action its manifest entry declares. */
    private fun service(): ImOkMessagingService {
        // setPackage keeps the lookup to this app; single() fails unless exactly one service
        // declares the action.
        val push = Intent("com.google.firebase.MESSAGING_EVENT").setPackage(context.packageName)
        val found = context.packageManager.queryIntentServices(push, 0).single().serviceInfo.name
        assertEquals(ImOkMessagingService::class.java.name, found)
        // setupService creates the service and runs its onCreate before the test uses it.
        return Robolectric.setupService(ImOkMessagingService::class.java)
    }

    private fun deliver(data: Map<String, String>) = service().onMessageReceived(RemoteMessage.Builder("imok@push").setData(data).build())

    /** Bob, linked with this user, checks in from his device; the stand-in queues the push for us. */
    private fun bobChecksIn(score: Double = 0.9): Map<String, String> {
        // Linking makes Bob's check-in produce an event for this user.
        backend.stub.link(me, "Ann", "bob", "Bob")
        BackendClient.postCheckin("bob", "Bob", "manual", score, null, null)
        // single() proves that exactly one push was queued for this user.
        return backend.stub.takeEvents(me).single()
    }

    /** Starts the app as the launcher does, onboarded and subscribed, so it opens on Main. */
    private fun toMain(): ActivityScenario<MainActivity> {
        SettingsStore.save(context, AppSettings(userName = "Ann"), 0L, true)
        markSubscriptionActive(context, true)
        return ActivityScenario.launch(MainActivity::class.java)
    }

    /** The history is Main's last section, below the fold: scrolled to until it shows [text]. */
    private fun waitForText(text: String) = compose.waitUntil(10_000) {
        // performScrollToNode throws while no node has the text. runCatching turns each failed try
        // into false, so the wait polls again.
        runCatching { compose.onNode(hasScrollAction()).performScrollToNode(hasText(text)) }.isSuccess
    }

    @Test
    fun pastDeadlineAndGraceTheWorkerAlertsTheContactsOnce() {
        onboarded(ago = 26 * hour)
        // Two passes in a row; single() then shows that the second pass did not alert again.
        runWorker(); runWorker()
        val alert = backend.stub.alerts(me).single()
        assertEquals("Bob", alert.getJSONArray("contacts").getJSONObject(0).getString("name"))
        assertEquals("missed_checkin", alert.getString("alertType"))
    }

    @Test
    fun beforeGraceTheScheduledWorkerReminds() {
        // 24 h 10 min ago is 10 min past the deadline but within the 1 h grace, so the pass
        // reminds instead of alerting.
        onboarded(ago = 24 * hour + 10 * 60_000)
        CheckInScheduler.schedule(context)
        // The unique work name the scheduler enqueues under; single() requires exactly one entry.
        val id = WorkManager.getInstance(context).getWorkInfosForUniqueWork("imok_checkin_monitor").get().single().id
        // The driver runs the periodic work now on WorkManager's own executor, so the result is
        // awaited through waitFor.
        WorkManagerTestInitHelper.getTestDriver(context)!!.setPeriodDelayMet(id)
        waitFor { "Time to Check In" in titles() }
        assertTrue(backend.stub.alerts(me).isEmpty())
    }

    @Test
    fun silentModeGetsNoReminder() {
        onboarded(ago = 24 * hour + 10 * 60_000) { it.copy(silentMode = true) }
        runWorker()
        assertTrue(titles().isEmpty())
    }

    @Test
    fun aStrongScorePastTheDeadlineChecksInInsteadOfAlerting() {
        onboarded(ago = 26 * hour) { it.copy(confidenceEnabled = true) }
        shadowOf(context.getSystemService(PowerManager::class.java)).setIsInteractive(true)
        runWorker()
        assertEquals("confidence", backend.stub.checkins(me).single().getString("checkInSource"))
        assertTrue(backend.stub.alerts(me).isEmpty())
    }

    @Test
    fun aSuspendedOrNotOnboardedUserGetsNothing() {
        // Long.MAX_VALUE keeps the suspension in force at any current time.
        onboarded(ago = 26 * hour) { it.copy(suspendedUntil = Long.MAX_VALUE) }
        runWorker()
        // The same overdue settings, but with onboarding not done; the one assertion below covers
        // both passes.
        onboarded(ago = 26 * hour, done = false)
        runWorker()
        assertTrue(backend.stub.alerts(me).isEmpty() && titles().isEmpty())
    }

    @Test
    fun anUnreachableBackendIsNotifiedAtMostHourly() {
        // A check-in one hour ago is far from the deadline, so the only notification can come from
        // the failed connection.
        onboarded(ago = hour)
        backend.stub.stop()
        runWorker()
        assertEquals(listOf("I'm OK Disconnected"), titles())
        // Cleared before the second pass while the stub is still down. An empty list afterwards
        // shows the second failure was not notified again.
        context.getSystemService(NotificationManager::class.java)!!.cancelAll()
        runWorker()
        assertTrue(titles().isEmpty())
    }

    @Test
    fun aLovedOnesLowScoreSoundsTheirAlarmWithTheAppClosed() {
        LowConfAlarmStore.setConfig(context, "bob", 1, 30)
        // Bob's check-in carries a score of 0.1, and it is delivered with no activity started.
        deliver(bobChecksIn(score = 0.1))
        assertEquals(listOf("Check in on Bob"), titles())
    }

    @Test
    fun aLovedOnesCheckInPushedWhileMainShowsEntersItsHistory() {
        // use closes the scenario when the block ends.
        toMain().use {
            // Waits until the app reports itself running, so the push arrives while Main is
            // showing.
            compose.waitUntil(10_000) { ImOkAppEvents.isAppRunning }
            deliver(bobChecksIn())
            waitForText("Bob")
        }
    }

    @Test
    fun aCheckInPushedWhileClosedShowsAfterTheNextStart() {
        // Delivered before any activity exists. Main has to show the check-in once it starts.
        deliver(bobChecksIn())
        toMain().use { waitForText("Bob") }
    }

    @Test
    fun anEmergencyAlertIsKeptAndNotifiedOnlyWhereTheDeviceIs() {
        shadowOf(context as Application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val here = Location(LocationManager.GPS_PROVIDER).apply { latitude = 40.0; longitude = -75.0 }
        shadowOf(context.getSystemService(LocationManager::class.java)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here)
        // Each alert has one circular area with a 5 km radius, centred on the given latitude at
        // the device's longitude.
        fun alert(id: String, lat: Double) = mapOf("kind" to "emergency", "id" to id, "event" to "Flood $id",
            "severity" to "Severe", "headline" to "Move to higher ground", "expiresMs" to "${System.currentTimeMillis() + hour}",
            "areas" to """[{"type":"circle","centerLat":$lat,"centerLon":-75.0,"radiusKm":5}]""")
        // A latitude of 40.01 is about 1.1 km north of the device, inside 5 km. A latitude of 45.0
        // is hundreds of kilometres away.
        deliver(alert("near", 40.01))
        deliver(alert("far", 45.0))
        // Only the near alert is kept, and only it is notified, with its event as the title.
        assertEquals(listOf("near"), EmergencyAlertStore.active(context).map { it.id })
        assertEquals(listOf("Flood near"), titles())
    }

    @Test
    fun aNewTokenReachesTheDeviceRegistry() {
        service().onNewToken("token-1")
        // The token upload runs asynchronously. The test polls until the stub's device list for
        // this user is exactly this token.
        waitFor { backend.stub.devices(me) == listOf("token-1") }
    }
}
