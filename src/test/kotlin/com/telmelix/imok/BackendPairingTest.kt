/*
 * Pairs two users through ImOkBackend against StubBackendRule, then checks that a check-in from
 * one arrives as an event for the other. Linking needs both sides: the first connectPair only
 * waits, and the second completes the link for both users.
 */
package com.telmelix.imok

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test

/** Two users pair through the app's real backend calls, against the backend's stand-in. */
class BackendPairingTest {
    @get:Rule val backend = StubBackendRule()

    @Test
    fun twoUsersPairByCodesAndAcheckInReachesTheOther() = runBlocking {
        val annCode = ImOkBackend.registerPairCode("ann", "Ann").code
        val bobCode = ImOkBackend.registerPairCode("bob", "Bob").code
        // A code nobody owns is refused with the message the app shows.
        val refused = runCatching { ImOkBackend.connectPair("ann", annCode, "0000", "Ann") }.exceptionOrNull()
        assertEquals("No one has that code. Check it and try again.", refused?.message)

        // Only Ann has entered Bob's code so far, so she is left waiting and not linked.
        val first = ImOkBackend.connectPair("ann", annCode, bobCode, "Ann")
        assertTrue(first.waiting)
        assertFalse(ImOkBackend.checkPairStatus("ann").linked)
        // Bob entering Ann's code completes the pair, and he gets Ann's name back at once.
        val second = ImOkBackend.connectPair("bob", bobCode, annCode, "Bob")
        assertEquals(true to "Ann", second.linked to second.contactName)
        assertEquals("bob", ImOkBackend.checkPairStatus("ann").contactUserId)
        assertEquals(listOf("bob"), ImOkBackend.getLinkedContacts("ann").map { it.contactUserId })
        assertEquals(listOf("Ann"), ImOkBackend.getLinkedContacts("bob").map { it.contactName })

        // A manual check-in from Ann becomes exactly one event queued for Bob, and its fields read
        // back as strings.
        BackendClient.postCheckin("ann", "Ann", "manual", 0.9, 1_500L, null)
        val event = backend.stub.takeEvents("bob").single()
        assertEquals(listOf("checkin", "ann", "Ann", "0.9", "1500"),
            listOf("kind", "fromUserId", "senderName", "score", "lastManualCheckIn").map { event[it] })
        // The sender gets no event for her own check-in.
        assertTrue(backend.stub.takeEvents("ann").isEmpty())
    }
}
