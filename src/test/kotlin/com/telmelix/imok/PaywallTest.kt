package com.telmelix.imok

import android.app.Activity
import android.app.Application
import android.content.Context
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.net.Socket
import java.net.URL
import kotlinx.coroutines.test.runTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowActivity

/** The paywall after onboarding: plans, checkout at the backend, Stripe's sheet, and the check it keeps. */
@RunWith(AndroidJUnit4::class)
class PaywallTest {
    /**
     * Lower order is the outer rule: the backend is up before WorkManager and Compose and outlives
     * their teardown.
     */
    @get:Rule(order = 0) val backend = StubBackendRule()
    @get:Rule(order = 1) val workManager = TestWorkManagerRule()
    @get:Rule(order = 2) val compose = createEmptyComposeRule()

    private val context: Context = ApplicationProvider.getApplicationContext()
    private val mainNav get() = context.getString(R.string.loved_ones)

    /**
     * Each test starts onboarded but without a subscription, so every launch opens on the paywall.
     */
    @Before
    fun onboardedWithoutSubscription() = SettingsStore.save(context, AppSettings(userName = "Ann"), 0L, true)

    // A restart is closing the scenario and starting it again: ImOkApp reads the stores anew.
    private fun start(): ActivityScenario<MainActivity> =
        ActivityScenario.launch(MainActivity::class.java).also { compose.waitForIdle() }

    private fun waitForText(text: String, substring: Boolean = false) = compose.waitUntil(5_000) {
        compose.onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty()
    }

    private fun onMain() = compose.onAllNodesWithText(mainNav).fetchSemanticsNodes().isNotEmpty()

    @Test
    fun withoutSubscriptionTheAppOpensOnThePaywallWithTheBackendsPricesAndRestartsThere() {
        val app = start()
        // The plan prices shown here come from the stub backend's response.
        waitForText("Monthly — \$4.99/month")
        compose.onNodeWithText("Yearly — \$39.99/year").assertExists()
        // Main's navigation label never appears while the paywall is shown.
        assertFalse(onMain())
        app.close()
        start()
        waitForText("Subscribe")
        assertFalse(onMain())
    }

    @Test
    fun subscribeFetchesTheSelectedPlansCheckoutAndTheUnpaidAppStaysOnThePaywall() {
        val app = start()
        waitForText("Yearly — \$39.99/year")
        // From here (past the start's permission request, which the system answers) starting an
        // activity that the manifest doesn't declare fails, as on a phone.
        shadowOf(context as Application).checkActivities(true)
        compose.onNodeWithText("Yearly — \$39.99/year").performClick()
        compose.onNodeWithText("Subscribe").performClick()
        compose.waitUntil(5_000) { backend.stub.checkoutRequests.isNotEmpty() }
        // Exactly one checkout was requested, for this user and the plan selected above.
        assertEquals(listOf(PushApi.userId(context) to "yearly"), backend.stub.checkoutRequests)

        // Stripe's sheet was asked for; it can't reach Stripe here and comes back without a result.
        lateinit var activity: Activity
        app.onActivity { activity = it }
        val shadow = shadowOf(activity)
        // The sheet opens after its own background work; the permission request may come first.
        var sheet: ShadowActivity.IntentForResult? = null
        compose.waitUntil(5_000) {
            // Each read takes the next started activity off the queue, so other activities such as
            // the permission request are skipped and dropped. Once the sheet is found it is kept,
            // because later reads would not return it again.
            sheet = sheet ?: generateSequence { shadow.nextStartedActivityForResult }
                .firstOrNull { it.intent.component?.className?.endsWith("PaymentSheetActivity") == true }
            sheet != null
        }
        // The sheet is answered with a cancel and no data, as if Stripe were never reached.
        shadow.receiveResult(sheet!!.intent, Activity.RESULT_CANCELED, null)
        waitForText("Payment failed", substring = true)
        compose.onNodeWithText("Subscribe").assertExists()
        assertFalse(onMain())
        // A failed payment leaves no active subscription in the cache.
        assertFalse(hasActiveSubscriptionCached(context))
    }

    @Test
    fun withTheBackendDownSubscribeShowsWhyItFailed() {
        start()
        waitForText("Subscribe")
        val url = backend.stub.url
        backend.stub.stop()
        // A plain socket: URL.connect could reuse the prices request's kept-alive connection.
        val refused = runCatching { Socket("127.0.0.1", URL(url).port) }.exceptionOrNull()!!.localizedMessage!!
        compose.onNodeWithText("Subscribe").performClick()
        // The app's error text is expected to be the same message the refused connection gave.
        waitForText(refused)
        assertFalse(onMain())
    }

    @Test
    fun theBackendStillUnpaidAfterTheSheetKeepsTheCheckAndNeverCallsOnSubscribed() = runTest {
        var subscribed = false
        // With the stub still reporting unpaid, awaitSubscription throws an IllegalStateException
        // and never runs the callback.
        val failure = runCatching { awaitSubscription(context) { subscribed = true } }.exceptionOrNull()
        assertTrue(failure is IllegalStateException)
        assertFalse(subscribed)
        assertFalse(hasActiveSubscriptionCached(context))
    }

    @Test
    fun aTestsOwnMarkSubscriptionActiveOpensMain() {
        val app = start()
        waitForText("Subscribe")
        // The flag is set while the paywall is showing. This test sees it take effect only after
        // the restart below, which reads the stores again.
        markSubscriptionActive(context, true)
        app.close()
        start()
        compose.waitUntil(5_000) { onMain() }
    }
}
