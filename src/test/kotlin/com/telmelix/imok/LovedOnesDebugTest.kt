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
class LovedOnesDebugTest {
    @get:Rule(order = 0) val backend = StubBackendRule()
    @get:Rule(order = 1) val workManager = TestWorkManagerRule()
    @get:Rule(order = 2) val compose = createEmptyComposeRule()

    private val context: Context = ApplicationProvider.getApplicationContext()
    private val me get() = PushApi.userId(context)

    /** Starts on Main (subscribed, onboarded) and opens Loved Ones as the user would. */
    private fun openLovedOnes(): ActivityScenario<MainActivity> {
        markSubscriptionActive(context, true)
        SettingsStore.save(context, AppSettings(userName = "Ann"), 0L, true)
        val app = ActivityScenario.launch(MainActivity::class.java)
        compose.onNode(hasScrollAction()).performScrollToNode(hasText("Loved ones") and hasClickAction())
        compose.onNode(hasText("Loved ones") and hasClickAction()).performClick()
        waitForText("LINKED LOVED ONES")
        return app
    }

    private fun linkBob(score: Double? = null) {
        backend.stub.link(me, "Ann", "bob", "Bob")
        score?.let { runBlocking { ImOkBackend.storeConfidenceScore("bob", it, 0.8, "Usual weekday", null, null) } }
    }

    private fun waitForText(text: String) = compose.waitUntil(15_000) {
        compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
    }

    private fun gone(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isEmpty()

    private fun tap(text: String) {
        compose.onNode(hasScrollAction()).performScrollToNode(hasText(text))
        compose.onAllNodesWithText(text)[0].performClick()
    }

    private fun notificationTitles() = shadowOf(context.getSystemService(NotificationManager::class.java))
        .allNotifications.map { it.extras.getCharSequence(Notification.EXTRA_TITLE).toString() }

    @Test
    fun dbgThreshold() {
        linkBob()
        openLovedOnes()
        waitForText("Bob")
        tap("Bob")
        waitForText("LOW-CONFIDENCE ALARM")
        val sliders = compose.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsActions.SetProgress))
        println("DBG before")
        sliders[0].performSemanticsAction(SemanticsActions.SetProgress) { println("DBG set " + it(3f)); true }
        println("DBG after action")
        compose.mainClock.autoAdvance = false
        repeat(5) { compose.mainClock.advanceTimeByFrame(); println("DBG frame " + LowConfAlarmStore.threshold(context, "bob")) }
        compose.mainClock.autoAdvance = true
        compose.waitForIdle()
        println("DBG idle")
    }

    @Test
    fun dbgPercent() {
        linkBob()
        openLovedOnes()
        waitForText("Bob")
        tap("Bob")
        waitForText("LOW-CONFIDENCE ALARM")
        val sliders = compose.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsActions.SetProgress))
        sliders[1].performSemanticsAction(SemanticsActions.SetProgress) { it(20f) }
        compose.waitForIdle()
        println("DBG idle2")
    }
}
