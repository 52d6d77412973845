package com.telmelix.imok

import android.content.Context
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

/** First run (welcome, pairing by code, setup) and the Pair screen, against the backend's stand-in. */
@RunWith(AndroidJUnit4::class)
class OnboardingPairTest {
    @get:Rule(order = 0) val workManager = TestWorkManagerRule()
    @get:Rule(order = 1) val backend = StubBackendRule()
    @get:Rule(order = 2) val compose = createAndroidComposeRule<ComponentActivity>()

    private val context: Context = ApplicationProvider.getApplicationContext()
    private val me get() = ImOkBackend.getOrCreateUserId(context)
    private fun str(id: Int) = context.getString(id)

    private fun waitForText(text: String) = compose.waitUntil(10_000) {
        compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
    }

    /** The other user's device, driven through the app's own backend calls. */
    private fun otherUserCode(id: String, name: String) = runBlocking { ImOkBackend.registerPairCode(id, name).code }

    /** Welcome → pair page, once this device's own code has come. */
    private fun openPairPage(): String {
        compose.setContent { ImOkApp() }
        waitForText("Link Up with Loved One")
        compose.onNodeWithText("Link Up with Loved One").performClick()
        compose.waitUntil(10_000) { backend.stub.codeOf(me) != null }
        return backend.stub.codeOf(me)!!.also { waitForText(it.take(1)) }
    }

    private fun codeField() = compose.onAllNodes(hasSetTextAction())[2]

    @Test
    fun firstRunPairsByCodeThenSetsUpTheScheduleAndStoresOnboardingAndTheContact() {
        val myCode = openPairPage()
        val bobCode = otherUserCode("bob", "Bob")
        compose.onNode(hasSetTextAction() and hasText("Name")).performTextInput("Ann")
        codeField().performTextInput(bobCode)
        compose.onNodeWithText("CONNECT").performClick()
        waitForText("Waiting for Bob to enter your code.")

        runBlocking { ImOkBackend.connectPair("bob", bobCode, myCode, "Bob") }
        waitForText("Connected with Bob!")
        compose.onNodeWithText("Next").performClick()
        compose.onNodeWithText(str(R.string.start_using_imok)).performClick()

        compose.waitUntil(10_000) { ContactStore.load(context).any { it.imokUserToken == "bob" } }
        val stored = SettingsStore.load(context)
        assertEquals(true to "Ann", stored.completedOnboarding to stored.settings.userName)
        assertEquals("Bob", ContactStore.load(context).single().name)
    }

    @Test
    fun connectWithABlankNameWarnsAndSendsNothingAndAnUnknownCodeShowsTheError() {
        openPairPage()
        codeField().performTextInput(otherUserCode("bob", "Bob"))
        compose.onNodeWithText("Enter Your Name").performClick()
        waitForText("Enter your name")
        assertFalse(runBlocking { ImOkBackend.checkPairStatus(me) }.waiting)

        compose.onNode(hasSetTextAction() and hasText("Name")).performTextInput("Ann")
        codeField().performTextReplacement("0123")
        compose.onNodeWithText("CONNECT").performClick()
        waitForText("No one has that code. Check it and try again.")
    }

    @Test
    fun thePairScreenLinksASecondLovedOne() {
        markSubscriptionActive(context, true)
        SettingsStore.save(context, AppSettings(userName = "Ann"), 0L, true)
        ContactStore.save(context, listOf(ContactLite("Bob", "bob", null)))
        backend.stub.link(me, "Ann", "bob", "Bob")
        compose.setContent { ImOkApp() }
        val pair = str(R.string.link_up_with_loved_one)
        compose.waitUntil(10_000) { compose.onAllNodes(hasContentDescription(pair)).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithContentDescription(pair).performClick()
        compose.waitUntil(10_000) { backend.stub.codeOf(me) != null }

        // Carol has already entered this device's code, so CONNECT links at once.
        val carolCode = otherUserCode("carol", "Carol")
        runBlocking { ImOkBackend.connectPair("carol", carolCode, backend.stub.codeOf(me)!!, "Carol") }
        compose.onNode(hasSetTextAction()).performTextInput(carolCode)
        compose.onNodeWithText("CONNECT").performClick()
        waitForText("Connected with Carol!")
        compose.onNodeWithText("Done").performClick()

        compose.waitUntil(10_000) { ContactStore.load(context).size == 2 }
        assertEquals(listOf("bob", "carol"), ContactStore.load(context).map { it.imokUserToken })
    }
}
