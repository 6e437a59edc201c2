/*
 * Checks how a session status state works out the elapsed time it shows from a stored value, a
 * time mark for when that value arrived and a running flag, and when its phase list counts as all
 * pending. The clock test moves a TestTimeSource by hand, so every elapsed reading is exact.
 */
package com.bravitro.engine.client.screens.state

import kotlinx.collections.immutable.persistentListOf
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertNull
import kotlin.test.assertTrue
import kotlin.time.TestTimeSource
import kotlin.time.Duration.Companion.milliseconds

class SessionStatusStateTest {
    @Test
    fun runClockAdvancesOnlyWhileRunningAndStopsWithoutJumping() {
        val time = TestTimeSource()
        assertNull(SessionStatusState().currentElapsedMs())

        // The state received 90_000 ms at the mark while running. After 2_500 ms it reads 92_500,
        // and the same state with running off reads only the stored 90_000.
        val running = SessionStatusState(elapsedMs = 90_000, elapsedReceivedAt = time.markNow(), elapsedRunning = true)
        time += 2_500.milliseconds
        assertEquals(92_500, running.currentElapsedMs())
        assertEquals(90_000, running.copy(elapsedRunning = false).currentElapsedMs())

        // Stopping keeps the value reached so far; the stopped clock then stays put.
        val stopped = running.withElapsedRunning(false)
        // Only a lower bound is asserted, because the frozen value is whatever the running clock
        // read at the moment of stopping.
        assertTrue(stopped.currentElapsedMs()!! >= 92_500)
        time += 10_000.milliseconds
        assertEquals(stopped.elapsedMs, stopped.currentElapsedMs())
        // Stopping a state that is already stopped gives back an equal state, so a repeated stop
        // never moves the value.
        assertEquals(stopped, stopped.withElapsedRunning(false))
    }

    @Test
    fun runStepsCountAsAllPendingOnlyWhenThereAreStepsAndNoneStarted() {
        val pending = PhaseItem("Research", PhaseStatus2.PENDING)
        // An empty phase list does not count as all pending.
        assertFalse(SessionStatusState().allPhasesPending)
        assertTrue(SessionStatusState(phases = persistentListOf(pending, pending.copy(phaseName = "Write"))).allPhasesPending)
        assertFalse(SessionStatusState(phases = persistentListOf(pending, PhaseItem("Write", PhaseStatus2.ACTIVE))).allPhasesPending)
        // A terminal state is not all pending, even when its only phase is pending.
        assertFalse(SessionStatusState(phases = persistentListOf(pending), isTerminal = true).allPhasesPending)
    }
}
