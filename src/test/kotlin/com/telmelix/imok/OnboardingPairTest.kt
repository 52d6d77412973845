/*
 * Walks the first-run flow and the Pair screen through MainActivity, with a second user simulated
 * by calling ImOkBackend directly under another id. Pairing needs both sides: this device shows
 * its own code (read from the stub through ownCode), the other user registers a code, and each
 * enters the other's; the link shows once both have done so. Onboarding tests launch with empty
 * stores. Pair-screen tests first save onboarded settings and an active subscription so the app
 * opens past setup. The field helpers pick text fields by label or by position, so they follow the
 * screen's layout.
 */
package com.telmelix.imok

import android.content.Context
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

/** First run (welcome, pairing by code, setup) and the Pair screen, through MainActivity against stubs/. */
@RunWith(AndroidJUnit4::class)
class OnboardingPairTest {
    @get:Rule(order = 0) val backend = StubBackendRule()
    @get:Rule(order = 1) val workManager = TestWorkManagerRule()
    @get:Rule(order = 2) val compose = createEmptyComposeRule()

    private val context: Context = ApplicationProvider.getApplicationContext()
    private val me get() = PushApi.userId(context)
    private fun str(id: Int) = context.getString(id)

    /**
     * Nothing is saved here, so the app starts at the welcome screen unless the test saved
     * settings first.
     */
    private fun launch() = ActivityScenario.launch(MainActivity::class.java).also { compose.waitForIdle() }

    private fun waitForText(text: String) = compose.waitUntil(15_000) {
        compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
    }

    /** Scrolls to the button first, as a user on a small screen would. */
    private fun click(text: String) = compose.onNodeWithText(text).performScrollTo().performClick()

    /** The other user's device, driven through the app's own backend calls. */
    private fun otherUserCode(id: String, name: String) = runBlocking { ImOkBackend.registerPairCode(id, name).code }

    /** Fresh install: welcome → pair page, once this device's own code has come and shows. */
    private fun openPairPage(): String {
        launch()
        waitForText("Link Up with Loved One")
        click("Link Up with Loved One")
        return ownCode()
    }

    /** This device's own code, once the backend gave it and the screen shows it (CONNECT needs it). */
    private fun ownCode(): String {
        compose.waitUntil(15_000) { backend.stub.codeOf(me) != null }
        // Waits for a node whose text is exactly the code's first character. Exact matching finds
        // it only if the code is shown one character per node.
        return backend.stub.codeOf(me)!!.also { code -> waitForText(code.take(1)) }
    }

    /**
     * The editable node labelled Name.
     */
    private fun nameField() = compose.onNode(hasSetTextAction() and hasText("Name"))
    /**
     * The third editable node on the pair page; the index depends on the order in which the fields
     * are laid out.
     */
    private fun codeField() = compose.onAllNodes(hasSetTextAction())[2]

    @Test
    fun firstRunPairsByCodeWaitsUntilLinkedThenSetsUpAndStopsAtThePaywall() {
        val myCode = openPairPage()
        val bobCode = otherUserCode("bob", "Bob")
        nameField().performTextInput("Ann")
        codeField().performTextInput(bobCode)
        click("CONNECT")
        // CONNECT registers only this side. The screen then waits for the other user to enter this
        // device's code.
        waitForText("Waiting for Bob to enter your code.")

        // Bob enters this device's code on his phone; the poll finds the link.
        runBlocking { ImOkBackend.connectPair("bob", bobCode, myCode, "Bob") }
        waitForText("Connected with Bob!")
        click("Next")
        waitForText(str(R.string.start_using_imok))
        click(str(R.string.start_using_imok))

        // No subscription: the app goes no further than the paywall.
        waitForText("I'm OK Premium")
        val stored = SettingsStore.load(context)
        // Onboarding is marked done and the typed name is stored, checked as one pair.
        assertEquals(true to "Ann", stored.completedOnboarding to stored.settings.userName)
        // The contact is saved after the link completes, so the test polls before reading the
        // store.
        compose.waitUntil(15_000) { ContactStore.load(context).any { it.imokUserToken == "bob" } }
        assertEquals("Bob", ContactStore.load(context).single().name)
        // The stub records Bob as this user's only contact.
        assertEquals(listOf("bob"), backend.stub.contactsOf(me))
    }

    @Test
    fun connectWithABlankNameWarnsAndSendsNothingAndAnUnknownCodeShowsTheError() {
        openPairPage()
        codeField().performTextInput(otherUserCode("bob", "Bob"))
        // While the name is blank, the button is found by the label "Enter Your Name"; clicking it
        // must only warn.
        click("Enter Your Name")
        waitForText("Enter your name")
        // waiting is false, which shows no pairing request reached the stub for this user.
        assertFalse(runBlocking { ImOkBackend.checkPairStatus(me) }.waiting)

        nameField().performTextInput("Ann")
        // Replaces Bob's valid code with one that no one registered.
        codeField().performTextReplacement("0123")
        click("CONNECT")
        waitForText("No one has that code. Check it and try again.")
    }

    @Test
    fun skipGoesStraightToSetupAndWithASubscriptionTheAppContinuesToMain() {
        launch()
        waitForText(str(R.string.skip))
        click(str(R.string.skip))
        waitForText(str(R.string.start_using_imok))
        // The subscription is marked active only now, after setup shows, so the start button leads
        // to Main instead of the paywall.
        markSubscriptionActive(context, true)
        click(str(R.string.start_using_imok))

        waitForText(str(R.string.loved_ones))
        assertEquals(true, SettingsStore.load(context).completedOnboarding)
    }

    @Test
    fun whenThePairScreenCannotGetACodeItsRetryButtonAsksAgain() {
        markSubscriptionActive(context, true)
        SettingsStore.save(context, AppSettings(userName = "Ann"), 0L, true)
        // The port is kept so the stub can restart on the address the app already uses.
        val port = java.net.URI(backend.stub.url).port
        backend.stub.stop()
        launch()
        val pair = str(R.string.link_up_with_loved_one)
        waitForText(pair)
        click(pair)
        waitForText("Retry")

        backend.stub.start(port)
        click("Retry")
        // ownCode succeeds only once the retried request got a code and the screen shows it.
        ownCode()
    }

    @Test
    fun thePairScreenLinksASecondLovedOne() {
        markSubscriptionActive(context, true)
        SettingsStore.save(context, AppSettings(userName = "Ann"), 0L, true)
        ContactStore.save(context, listOf(ContactLite("Bob", "bob", null)))
        // The stored contact and the stub link agree, so Bob is already a loved one before Carol
        // is added.
        backend.stub.link(me, "Ann", "bob", "Bob")
        launch()
        val pair = str(R.string.link_up_with_loved_one)
        waitForText(pair)
        click(pair)
        val myCode = ownCode()

        // Carol has already entered this device's code, so CONNECT links at once.
        val carolCode = otherUserCode("carol", "Carol")
        runBlocking { ImOkBackend.connectPair("carol", carolCode, myCode, "Carol") }
        // onNode requires exactly one editable node; with the name already saved, only the code
        // field is on the screen.
        compose.onNode(hasSetTextAction()).performTextInput(carolCode)
        click("CONNECT")
        waitForText("Connected with Carol!")
        click("Done")

        waitForText(str(R.string.loved_ones))
        compose.waitUntil(15_000) { ContactStore.load(context).size == 2 }
        // The order is checked too: Bob, saved first, stays ahead of Carol.
        assertEquals(listOf("bob", "carol"), ContactStore.load(context).map { it.imokUserToken })
    }
}
