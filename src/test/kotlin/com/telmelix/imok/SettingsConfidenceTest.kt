/*
 * Drives MainActivity under Robolectric through Compose semantics. Each test marks the
 * subscription active, may save starting settings, launches the activity and taps into a screen.
 * It then edits controls and checks both what the screen shows and the keys in the "imok" shared
 * preferences. The restart checks close the scenario and relaunch with settings = null, so the
 * second launch sees only what the app itself stored. The Confidence tests set screen
 * interactivity, the location permission and a last known fix on Robolectric shadows before the
 * launch that reads them.
 */
package com.telmelix.imok

import android.Manifest
import android.app.Application
import android.content.Context
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.os.Parcel
import android.os.Parcelable
import android.os.PowerManager
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.*
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import androidx.work.WorkManager
import com.google.android.gms.location.Geofence
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

/** Settings, Medical Info and the Confidence screen, through MainActivity. */
@RunWith(AndroidJUnit4::class)
class SettingsConfidenceTest {
    /**
     * A lower order wraps a higher one, so the backend and the test WorkManager are in place
     * before the compose rule picks up the activity each test launches.
     */
    @get:Rule(order = 0) val backend = StubBackendRule()
    @get:Rule(order = 1) val workManager = TestWorkManagerRule()
    @get:Rule(order = 2) val compose = createEmptyComposeRule()

    private val context: Context = ApplicationProvider.getApplicationContext()
    private val prefs get() = context.getSharedPreferences("imok", Context.MODE_PRIVATE)
    /**
     * Confidence and smart detection start on. Its threshold is left at the default, which the
     * test with nothing going on reads as 70%.
     */
    private val smart = AppSettings(userName = "Ann", confidenceEnabled = true, smartDetection = true)

    /** Starts the app on Main (subscribed, onboarded) and opens the screen behind [nav]. */
    private fun open(nav: String, settings: AppSettings? = AppSettings(userName = "Ann")): ActivityScenario<MainActivity> {
        markSubscriptionActive(context, true)
        settings?.let { SettingsStore.save(context, it, 0L, true) }
        return ActivityScenario.launch(MainActivity::class.java).also { tap(nav) }
    }

    /** Scrolls the screen's list to [text] where it is not yet in view, then returns its node. */
    private fun show(text: String, substring: Boolean = false): SemanticsNodeInteraction {
        val m = hasText(text, substring)
        // Polls for up to 15 s. The scroll is wrapped in runCatching because it throws when there
        // is no scrollable node or the text is not in its list yet, and the poll succeeds as soon
        // as any node matches.
        compose.waitUntil(15_000) {
            runCatching { compose.onNode(hasScrollAction()).performScrollToNode(m) }
            compose.onAllNodes(m).fetchSemanticsNodes().isNotEmpty()
        }
        // When several nodes match, the first is used.
        return compose.onAllNodes(m)[0]
    }

    private fun tap(text: String, substring: Boolean = false) {
        show(text, substring).performClick()
        compose.waitForIdle()
    }

    /**
     * onNode needs exactly one toggle whose sibling carries the label, so two toggles next to the
     * same text would fail the lookup.
     */
    private fun switchBeside(label: String) = compose.onNode(isToggleable() and hasAnySibling(hasText(label)))
    private fun field(label: String) = compose.onNode(hasSetTextAction() and hasText(label))
    /**
     * maxOf throws on an empty list, so the unique work must already be enqueued. The generation
     * rises each time that work is updated.
     */
    private fun generation() = WorkManager.getInstance(context)
        .getWorkInfosForUniqueWork("imok_checkin_monitor").get().maxOf { it.generation }

    @Test
    fun nameIntervalModeAndSilentModeSurviveARestartAndReachTheWorkersKeys() {
        val app = open("Settings")
        field("Your name").performTextReplacement("Bea")
        // The generation is taken before the mode change so the wait below can see the change
        // re-enqueue the check-in monitor.
        val before = generation()
        tap("At Intervals")
        compose.waitUntil(5_000) { generation() > before }
        show("Silent Mode")
        switchBeside("Silent Mode").performClick()
        compose.waitForIdle()

        app.close()
        // A relaunch with nothing saved, so the name, mode and switch below can only come from
        // what the first launch persisted.
        open("Settings", settings = null)
        field("Your name").assertTextContains("Bea")
        compose.onNodeWithText("24 hours").assertExists()
        show("Silent Mode")
        switchBeside("Silent Mode").assertIsOn()
        // These ci_ keys are the ones the workers read, so this checks the values reach them and
        // not just the screen.
        assertEquals("Bea", prefs.getString("ci_userName", null))
        assertEquals("Interval", prefs.getString("ci_mode", null))
        assertTrue(prefs.getBoolean("ci_silent", false))
    }

    @Test
    fun suspendSetsASuspensionADayAheadAndResumeClearsIt() {
        open("Settings")
        tap("Suspend Check-ins")
        // 86_400_000 ms is 24 hours. The lower bound of 86_340_000 allows up to 60 s to pass
        // between the tap and this read.
        val until = prefs.getLong("ci_suspendedUntil", -1L) - System.currentTimeMillis()
        assertTrue(until in 86_340_000L..86_400_000L)
        tap("Resume Check-ins")
        // The default passed here is 0, so reading -1 shows resume writes -1 rather than removing
        // the key.
        assertEquals(-1L, prefs.getLong("ci_suspendedUntil", 0L))
        compose.onNodeWithText("Suspend Check-ins").assertExists()
    }

    @Test
    fun medicalInfoSavesBloodTypeAndAListAndShowsThemAgain() {
        open("Settings")
        tap("Medical Info")
        tap("Select blood type")
        tap("O+")
        // Empty entries and trailing spaces must be dropped: the assertion below expects exactly
        // two allergies.
        compose.onAllNodes(hasSetTextAction())[0].performTextInput("Penicillin, , Peanuts ")
        tap("Save")
        // SUSPEND is on the Settings screen, so finding it means Save has closed Medical Info.
        show("SUSPEND")
        assertEquals(MedicalInfo(bloodType = "O+", allergies = listOf("Penicillin", "Peanuts")), MedicalStore.load(context))
        tap("Medical Info")
        compose.onNodeWithText("O+").assertExists()
        // The saved list is joined with ", " again when the form is reopened.
        compose.onAllNodes(hasSetTextAction())[0].assertTextContains("Penicillin, Peanuts")
    }

    @Test
    fun smartDetectionThresholdAndSignalsReachTheWorkersKeysAndSurviveARestart() {
        val app = open("Confidence")
        switchBeside("Smart Detection").performClick()
        // Sets the threshold slider to 0.9, which is read back as ci_threshold below.
        compose.onNode(SemanticsMatcher.keyIsDefined(SemanticsActions.SetProgress))
            .performSemanticsAction(SemanticsActions.SetProgress) { it(0.9f) }
        // Car Connected, the card's last row, sits just above the next card (scrolling to a row inside a
        // card taller than the screen does not move the list).
        show("DEBUG")
        // The default true in the ci_sigCar read below makes a stored false proof that this eighth
        // toggle was the car row.
        compose.onAllNodes(isToggleable() and hasParent(hasAnyChild(hasText("SIGNALS"))))[7].performClick()
        compose.waitForIdle()
        assertTrue(prefs.getBoolean("ci_confEnabled", false))
        assertEquals(0.9f, prefs.getFloat("ci_threshold", 0f), 0.001f)
        assertEquals(false, prefs.getBoolean("ci_sigCar", true))
        app.close()
        open("Confidence", settings = null)
        switchBeside("Smart Detection").assertIsOn()
    }

    /**
     * Drives the interactive state the screen-interaction signal reads.
     */
    private fun screen(on: Boolean) = shadowOf(context.getSystemService(PowerManager::class.java)).setIsInteractive(on)

    @Test
    fun testNowWithTheScreenOnWouldCheckInOnScreenInteraction() {
        screen(true)
        // Test Now averages the signals that have data (the screen and one at zero here).
        open("Confidence", smart.copy(confidenceThreshold = 0.4))
        tap("Test Now")
        show("Would auto-check-in")
        compose.onNodeWithText("Score: 48% (threshold: 40%)").assertExists()
        compose.onNodeWithText("Top signal: Screen Interaction · 2 signals averaged").assertExists()
        // Health Connect is not on this host: heart rate, steps and activity have no data (nor car, location).
        compose.onAllNodesWithText("No data").assertCountEquals(5)
    }

    @Test
    fun testNowWithNothingGoingOnScoresBelowTheThreshold() {
        screen(false)
        open("Confidence", smart)
        tap("Test Now")
        show("Would NOT auto-check-in")
        compose.onNodeWithText("Score: 0% (threshold: 70%)").assertExists()
    }

    @Test
    fun aTrustedLocationIsStoredAsARegionEnteredByTheReceiverAndDeletedAfterConfirming() {
        screen(false)
        // The permission and a fresh GPS fix let Add Location fill in the current position, shown
        // with five decimals.
        shadowOf(context as Application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        shadowOf(context.getSystemService(LocationManager::class.java)).setLastKnownLocation(
            LocationManager.GPS_PROVIDER,
            Location(LocationManager.GPS_PROVIDER).apply { latitude = 47.5; longitude = 8.25; time = System.currentTimeMillis() },
        )
        open("Confidence", smart)
        tap("Add Location")
        show("Current location: 47.50000, 8.25000")
        field("Location name").performTextInput("Home")
        tap("Add")
        // Confirms the 250 m default radius, which the stored region must match.
        show("250m radius · geofence active")
        // single() also asserts that exactly one location was saved. Its id is used as the
        // geofence's request id.
        val home = SettingsStore.load(context).settings.trustedLocations.single()
        assertEquals(GeofenceRegion(home.id, 47.5, 8.25, 250f), TrustedRegionStore.loadRegions(context).single())

        // Play services' "enter" transition, as it reaches the manifest's receiver.
        val geofence = Geofence.Builder().setRequestId(home.id).setCircularRegion(47.5, 8.25, 250f)
            .setExpirationDuration(Geofence.NEVER_EXPIRE).setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER).build()
        // The geofence is marshalled into raw parcel bytes, since the receiver's intent carries
        // the geofence list as an ArrayList of byte arrays under that extra.
        val bytes = Parcel.obtain().run { (geofence as Parcelable).writeToParcel(this, 0); marshall().also { recycle() } }
        context.sendBroadcast(Intent(context, GeofenceTransitionReceiver::class.java)
            .putExtra("com.google.android.location.intent.extra.transition", Geofence.GEOFENCE_TRANSITION_ENTER)
            .putExtra("com.google.android.location.intent.extra.geofence_list", arrayListOf(bytes)))
        // Runs the broadcast now, so the receiver has recorded the entry before the assertion.
        shadowOf(Looper.getMainLooper()).idle()
        // load returns the ids of regions currently entered, which is separate from loadRegions'
        // stored circles.
        assertEquals(setOf(home.id), TrustedRegionStore.load(context))
        tap("Test Now")
        show("Top signal: Trusted Location", substring = true)

        tap("Home")
        tap("Delete")
        show("No trusted locations yet.")
        assertTrue(SettingsStore.load(context).settings.trustedLocations.isEmpty())
        // Deleting has to clear all three: the settings entry, the stored region and the
        // entered-region set.
        assertTrue(TrustedRegionStore.loadRegions(context).isEmpty() && TrustedRegionStore.load(context).isEmpty())
    }
}
