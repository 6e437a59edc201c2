/*
 * Tests Debouncer, which keeps one pending value and sends it after a delay, or at once on flush.
 * The send and failure callbacks are lambdas, so the tests record what was sent and which
 * exception reached the handler.
 */
package com.bravitro.engine.client.screens.settings

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNull

/** The debounced profile save: edits inside the pause collapse to the last one; flush skips the pause. */
class ProfileSyncTest {
    @Test
    fun onlyTheLastEditInsideThePauseIsSent() = runBlocking {
        val sent = mutableListOf<String>()
        val done = CompletableDeferred<Unit>()
        // A 50 ms pause. The send records the value and signals done, and the failure handler
        // rethrows, so an unexpected failure surfaces in the test.
        val sync = Debouncer<String>(this, 50, { sent += it; done.complete(Unit) }, { throw it })
        sync.setPending("Ada")
        sync.setPending("Ada L.")
        // A new value replaces the earlier one before the pause ends, so only "Ada L." is pending.
        assertEquals("Ada L.", sync.pending)

        withTimeout(5_000) { done.await() }
        assertEquals(listOf("Ada L."), sent)
        // Pending is cleared once the value has been sent.
        assertNull(sync.pending)
    }

    @Test
    fun flushSendsAtOnceAndAFailedSendReachesTheHandler() = runBlocking {
        val failure = CompletableDeferred<Exception>()
        // The pause of 60 s is far longer than the 5 s wait below, so only flush can send within
        // the test, and this send always throws.
        val sync = Debouncer<String>(this, 60_000, { error("offline: $it") }, { failure.complete(it) })
        // Flush with nothing pending sends nothing; a call to send here would have failed with
        // "offline: null" first.
        sync.flush()
        sync.setPending("Grace")
        sync.flush()

        assertEquals("offline: Grace", withTimeout(5_000) { failure.await() }.message)
        // Pending is cleared even though the send failed.
        assertNull(sync.pending)
    }
}
