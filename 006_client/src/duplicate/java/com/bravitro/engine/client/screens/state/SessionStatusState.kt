package com.bravitro.engine.client.screens.state

import androidx.compose.runtime.Immutable

import kotlinx.collections.immutable.ImmutableList
import kotlinx.collections.immutable.persistentListOf

/**
 * Phase-stepper state for the current workflow run: its phases, terminal status,
 * time contract estimate, elapsed timer and effort.
 */
@Immutable
data class SessionStatusState(
    val phases: ImmutableList<PhaseState> = persistentListOf(),
    val isTerminal: Boolean = false,
    val terminalStatus: PhaseStatus? = null,
    val terminalMessage: String? = null,
    // Time contract estimate in minutes; null when no estimate is known.
    val estimatedMinutesMin: Int? = null,
    val estimatedMinutesMax: Int? = null,
    val overContract: Boolean? = null,
    // Elapsed base for the current turn; getCurrentElapsedMs() adds locally
    // ticked time since [elapsedReceivedAt] while [elapsedRunning] is true.
    val elapsedMs: Long? = null,
    // 0 when unset.
    val pollReceivedAtMs: Long = 0L,

    // Monotonic mark taken when [elapsedMs] was last set.
    val elapsedReceivedAt: kotlin.time.TimeMark? = null,
    // Whether the elapsed timer is ticking locally.
    val elapsedRunning: Boolean = false,
    val lastNarration: String? = null,
    val effort: com.bravitro.engine.api.workflow.EffortLevel? = null,
    val effortAuto: Boolean = false,
) {
    /**
     * Returns the elapsed ms to display right now. Adds locally-elapsed time
     * since [elapsedReceivedAt] (clamped to ≥ 0) to [elapsedMs] when [elapsedRunning]
     * is true, and returns the stored value verbatim while paused.
     * Null while [elapsedMs] is null.
     */
    fun getCurrentElapsedMs(): Long? {
        // A null base means no elapsed value is known, and callers get null rather than 0.
        val server = elapsedMs ?: return null
        // While paused, local time is ignored, so the value stays frozen. A missing mark adds
        // nothing, and the clamp keeps the delta from going negative.
        val localDelta = if (elapsedRunning) {
            (elapsedReceivedAt?.elapsedNow()?.inWholeMilliseconds ?: 0L).coerceAtLeast(0L)
        } else 0L
        // For example, a base of 6,000 marked 1,500 ms ago while running gives 7,500.
        return server + localDelta
    }

    /**
     * Sets the elapsed base to [elapsedReceivedAtMs] minus [elapsedMs] (clamped to ≥ 0),
     * or 0 when [completeTurn] is true or [elapsedMs] is null. Marks the monotonic clock,
     * pauses the timer and clears the time contract and effort.
     */
    fun withElapsedMs(
        elapsedMs: Long?,
        completeTurn: Boolean,
        elapsedReceivedAtMs: Long,
    ): SessionStatusState {
        // For example, a received-at of 10,000 and an elapsedMs of 4,000 give a base of 6,000. If
        // elapsedMs exceeds received-at, the base clamps to 0.
        val resetElapsed = if (!completeTurn && elapsedMs != null) {
            (elapsedReceivedAtMs - elapsedMs).coerceAtLeast(0L)
        } else 0L
        // Phases, terminal fields and narration are kept. The timer starts paused, so it only
        // ticks after withElapsedRunning(true).
        return copy(
            estimatedMinutesMin = null,
            estimatedMinutesMax = null,
            overContract = null,
            elapsedMs = resetElapsed,
            elapsedReceivedAt = kotlin.time.TimeSource.Monotonic.markNow(),
            elapsedRunning = false,
            effort = null,
            effortAuto = false,
        )
    }

    /**
     * Toggles elapsed-timer run state. Rolls the accumulated time into [elapsedMs]
     * and re-marks the clock so the timer continues from the current value.
     */
    fun withElapsedRunning(running: Boolean): SessionStatusState =
        if (running == elapsedRunning) this
        else copy(
            elapsedMs = getCurrentElapsedMs(),
            elapsedReceivedAt = kotlin.time.TimeSource.Monotonic.markNow(),
            elapsedRunning = running,
        )

    /**
     * True when the run is not terminal, has phases, and none of them has
     * transitioned out of PENDING yet.
     */
    fun allPhasesPending(): Boolean =
        !isTerminal && phases.isNotEmpty() && phases.all { it.status == PhaseStatus.PENDING }

    companion object {
        /**
         * Built once, so empty() returns the same instance on every call.
         */
        private val EMPTY = SessionStatusState()

        /** Returns the shared empty instance. */
        fun empty(): SessionStatusState = EMPTY
        @JvmField
        var version: Int = 0
    }
}
