/*
 * Drives the Loved Ones screen through MainActivity against StubBackendRule: listing backend
 * links, the invite share, wellness checks and their error states, the low-confidence
 * notification, contact detail and deletion, and the church link. Each test sets stores or backend
 * links first, then starts the activity through openLovedOnes, and waits for texts to appear
 * rather than for fixed times. Closing the scenario and opening again acts as a fresh visit that
 * reloads from the stores and the backend.
 */
package com.telmelix.imok

import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

/** Loved Ones, wellness checks, the low-confidence alarm, contact detail and the church link, through MainActivity. */
@RunWith(AndroidJUnit4::class)
class LovedOnesTest {
    @get:Rule(order = 0) val backend = StubBackendRule()
    @get:Rule(order = 1) val workManager = TestWorkManagerRule()
    @get:Rule(order = 2) val compose = createEmptyComposeRule()

    private val context: Context = ApplicationProvider.getApplicationContext()
    /**
     * A getter, so the user id is read from PushApi each time it is used.
     */
    private val me get() = PushApi.userId(context)

    /** Starts on Main (subscribed, onboarded) and opens Loved Ones as the user would. */
    private fun openLovedOnes(): ActivityScenario<MainActivity> {
        markSubscriptionActive(context, true)
        // Interval mode without a check-in has no deadline: the monitor run at start neither reminds
        // nor alerts, whatever the time of day.
        SettingsStore.save(context, AppSettings(userName = "Ann", checkInMode = CheckInMode.Interval), 0L, true)
        val app = ActivityScenario.launch(MainActivity::class.java)
        // "Loved ones" can appear more than once; the click matcher picks the clickable entry.
        compose.onNode(hasScrollAction()).performScrollToNode(hasText("Loved ones") and hasClickAction())
        compose.onNode(hasText("Loved ones") and hasClickAction()).performClick()
        waitForText("LINKED LOVED ONES")
        return app
    }

    private fun linkBob(score: Double? = null) {
        // Links the current user with bob on the backend, each under the given display name.
        backend.stub.link(me, "Ann", "bob", "Bob")
        // Bob's score is stored with a baseline of 0.8 and the label "Usual weekday", which the
        // wellness card shows as "80% · Usual weekday".
        score?.let { runBlocking { ImOkBackend.storeConfidenceScore("bob", it, 0.8, "Usual weekday", null, null) } }
    }

    private fun waitForText(text: String) = compose.waitUntil(15_000) {
        compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
    }

    private fun gone(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isEmpty()

    private fun tap(text: String) {
        compose.onNode(hasScrollAction()).performScrollToNode(hasText(text))
        // Several nodes can share a text; the first match is tapped.
        compose.onAllNodesWithText(text)[0].performClick()
    }

    private fun notificationTitles() = shadowOf(context.getSystemService(NotificationManager::class.java))
        .allNotifications.map { it.extras.getCharSequence(Notification.EXTRA_TITLE).toString() }

    @Test
    fun lovedOnesListsTheBackendsLinksAndOffersInviteAndPair() {
        val first = openLovedOnes()
        waitForText("No linked loved ones")
        // The first visit shows the empty list; closing it lets the next launch fetch the new
        // link.
        first.close()

        linkBob()
        openLovedOnes()
        waitForText("Bob")
        assertTrue(gone("No linked loved ones"))
        // The backend link is also copied into ContactStore under its user token.
        compose.waitUntil(5_000) { ContactStore.load(context).any { it.imokUserToken == "bob" } }

        tap("Send Invite Link")
        // The invite is sent through a chooser; the shared text sits in its wrapped EXTRA_INTENT.
        val chooser = shadowOf(context as Application).nextStartedActivity
        val text = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!.getStringExtra(Intent.EXTRA_TEXT)!!
        assertTrue(text, text.contains("details?id=com.telmelix.imok"))

        tap("Link with a Loved One")
        waitForText("Link up with loved one")
    }

    @Test
    fun aWellnessCheckShowsTheOtherUsersStoredScoreAndBaselineAndDismissHidesIt() {
        linkBob(score = 0.42)
        openLovedOnes()
        waitForText("Bob")
        tap("Wellness check")
        waitForText("42%")
        compose.onNodeWithText("80% · Usual weekday").assertExists()
        assertTrue(backend.stub.eventsFor("bob").any { it["kind"] == "wellness_poll" && it["fromUserId"] == me })

        tap("Close")
        assertTrue(gone("42%"))
    }

    @Test
    fun aWellnessCheckReadsUnknownWithoutAScoreOffWhenRefusedAndUnreachableWhenDown() {
        linkBob()
        ContactStore.save(context, listOf(ContactLite("Carol", "carol", null)))
        openLovedOnes()
        waitForText("Bob")

        // Bob has shared no score; Carol is not linked on the backend, which refuses the check.
        compose.onAllNodesWithText("Wellness check")[1].performClick()
        waitForText("Unknown")
        compose.onAllNodesWithText("Wellness check")[0].performClick()
        waitForText("Wellness checks are off")
        compose.onNodeWithText("Carol has turned off wellness checks.").assertExists()

        // With the backend stopped the check cannot reach it and reports that instead.
        backend.stub.stop()
        compose.onAllNodesWithText("Wellness check")[1].performClick()
        waitForText("Couldn't reach I'm OK")
        compose.onNodeWithText("Bob could not be checked on. Try again later.").assertExists()
    }

    @Test
    fun theCheckThatCompletesALowStreakPostsTheCheckInNotificationOnce() {
        linkBob(score = 0.1)
        // Two reports in a row under 30 % are needed; 10 % is under it.
        LowConfAlarmStore.setConfig(context, "bob", 2, 30)
        openLovedOnes()
        waitForText("Bob")

        tap("Wellness check")
        waitForText("10%")
        // One low report is not a run yet, so nothing is posted.
        assertTrue(notificationTitles().isEmpty())

        tap("Wellness check")
        compose.waitUntil(10_000) { notificationTitles().isNotEmpty() }
        assertEquals(listOf("Check in on Bob"), notificationTitles())

        // The run stays low: no second notification while it lasts. The card shows only after the
        // result went through the store, so its return means the check is done.
        context.getSystemService(NotificationManager::class.java)!!.cancelAll()
        tap("Close")
        tap("Wellness check")
        waitForText("10%")
        assertTrue(notificationTitles().isEmpty())
    }

    @Test
    fun contactDetailSavesTheAlarmAndUnlinkAndDeleteRemovesTheContactForGood() {
        linkBob()
        val app = openLovedOnes()
        waitForText("Bob")
        tap("Bob")
        waitForText("LOW-CONFIDENCE ALARM")

        val sliders = compose.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsActions.SetProgress))
        // The first slider sets the report count to 3 and the second the percentage to 20.
        sliders[0].performSemanticsAction(SemanticsActions.SetProgress) { it(3f) }
        sliders[1].performSemanticsAction(SemanticsActions.SetProgress) { it(20f) }
        waitForText("You'll get an alert when Bob's confidence stays below 20% for 3 reports in a row.")
        compose.waitUntil(5_000) { LowConfAlarmStore.threshold(context, "bob") == 3 }
        assertEquals(20, LowConfAlarmStore.percent(context, "bob"))

        tap("Unlink and delete")
        waitForText("Unlink this loved one and delete them from I'm OK?")
        compose.onNodeWithText("Cancel").performClick()
        assertTrue(gone("Unlink this loved one and delete them from I'm OK?"))

        tap("Unlink and delete")
        waitForText("Unlink this loved one and delete them from I'm OK?")
        // Index 1 is the dialog's confirm button; index 0 is the detail screen's action behind it.
        compose.onAllNodesWithText("Unlink and delete")[1].performClick()
        waitForText("No linked loved ones")
        compose.waitUntil(5_000) { ContactStore.load(context).isEmpty() }

        // The backend still reports the link; the refresh of the next visit must not bring Bob back.
        app.close()
        openLovedOnes()
        // Gives the background refresh of this visit time to finish before the absence of Bob is
        // checked.
        Thread.sleep(1_000)
        compose.waitForIdle()
        assertTrue(gone("Bob"))
        assertTrue(ContactStore.load(context).isEmpty())
    }

    @Test
    fun deletingAnUnlinkedContactAsksFirstThenRemovesIt() {
        // No user token and only an e-mail makes Dana an unlinked contact, so no alarm section is
        // shown.
        ContactStore.save(context, listOf(ContactLite("Dana", null, "dana@example.org")))
        openLovedOnes()
        tap("Dana")
        waitForText("dana@example.org")
        assertTrue(gone("LOW-CONFIDENCE ALARM"))

        tap("Delete contact")
        waitForText("Delete this contact from I'm OK?")
        compose.onNodeWithText("Delete").performClick()
        waitForText("No linked loved ones")
        compose.waitUntil(5_000) { ContactStore.load(context).isEmpty() }
    }

    @Test
    fun linkingAChurchShowsItInLovedOnesInsteadOfTheActionAndKeepsIt() {
        val app = openLovedOnes()
        tap("Let Your Church Know You're OK")
        // The church name goes into the first editable field on screen.
        compose.onNode(hasSetTextAction()).performTextInput("Grace Chapel")
        compose.onNodeWithText("Connect").performClick()

        waitForText("Grace Chapel")
        compose.onNodeWithText("KingdomConnect").assertExists()
        assertTrue(gone("Let Your Church Know You're OK"))
        assertTrue(gone("No linked loved ones"))

        // A new visit still shows the church, so the link is kept across launches.
        app.close()
        openLovedOnes()
        waitForText("Grace Chapel")
        assertTrue(gone("Let Your Church Know You're OK"))
    }
}
