package com.bravitro.engine.client.screens.state

import androidx.compose.runtime.Immutable
import kotlin.time.TimeMark
import kotlin.time.TimeSource
import kotlinx.collections.immutable.ImmutableList
import kotlinx.collections.immutable.persistentListOf

/**
 * Immutable snapshot of a session's status: the declared [phases] alongside
 * a convenience [isTerminal] flag.
 *
 * @property allPhasesPending True when the state is not terminal, has at
 *   least one phase, and every phase is still pending.
 * @property lastNarration Most-recent narration line for a running task.
 * @property terminalStatus Terminal status once [isTerminal] is true.
 * @property elapsedMs Session runtime in milliseconds as last received.
 * @property pollReceivedAtMs Time in milliseconds at which the most recent
 *   progress update was observed.
 * @property elapsedReceivedAt [TimeMark] captured when [elapsedMs] was last
 *   received. Used by [currentElapsedMs] to advance the session runtime
 *   between updates. Nullable so the default (pre-start) instance has no
 *   epoch to advance from.
 * @property elapsedRunning True while the runtime should keep advancing.
 *   When false, [currentElapsedMs] returns the frozen [elapsedMs].
 */
@Immutable
data class SessionStatusState(
    val phases: ImmutableList<PhaseItem> = persistentListOf(),
    val isTerminal: Boolean = false,
    val terminalStatus: PhaseStatus2? = null,
    val terminalMessage: String? = null,
    val estimatedMinutesMin: Int? = null,
    val estimatedMinutesMax: Int? = null,
    val overContract: Boolean? = null,
    val elapsedMs: Long? = null,
    val pollReceivedAtMs: Long = 0L,
    val elapsedReceivedAt: TimeMark? = null,
    val elapsedRunning: Boolean = false,
    val lastNarration: String? = null,
) {
    /**
     * Advances [elapsedMs] by the time elapsed since [elapsedReceivedAt]
     * while [elapsedRunning] is true. Returns null when no [elapsedMs] is
     * known, and [elapsedMs] unchanged when not running or when no
     * [elapsedReceivedAt] mark exists.
     */
    fun currentElapsedMs(): Long? {
        // Null elapsedMs means no runtime has been received yet; callers must treat null as
        // "unknown" rather than zero.
        val base = elapsedMs ?: return null
        if (!elapsedRunning) return base
        val mark = elapsedReceivedAt ?: return base
        // A mark from a TimeSource that differs from the monotonic one could report negative
        // elapsed time; clamping keeps the clock from running backwards. Example: base 90000 with
        // 2500 ms since the mark gives 92500.
        val extra = mark.elapsedNow().inWholeMilliseconds.coerceAtLeast(0L)
        return base + extra
    }

    /**
     * Returns a copy with the supplied running flag whose interpolation
     * origin has been re-aligned with the current interpolated runtime.
     */
    fun withElapsedRunning(running: Boolean): SessionStatusState {
        // Returning this unchanged keeps the existing mark, so repeated calls with the same flag
        // don't reset the interpolation origin.
        if (running == elapsedRunning) return this
        // Re-anchor at the current interpolated value so the visible clock
        // doesn't jump across the transition.
        val anchor = currentElapsedMs()
        // A fresh mark is taken even when stopping, so a later restart advances from this frozen
        // value rather than from the old receipt time.
        return copy(
            elapsedMs = anchor,
            elapsedReceivedAt = TimeSource.Monotonic.markNow(),
            elapsedRunning = running,
        )
    }

    /**
     * An empty phase list yields false here, although all() alone would return true for it.
     */
    val allPhasesPending: Boolean
        get() =
            !isTerminal &&
                phases.isNotEmpty() &&
                phases.all { it.status == PhaseStatus2.PENDING }

    /**
     * Shared default instance; being immutable it can be reused wherever a pre-start state is
     * needed.
     */
    companion object {
        /** Default (pre-start) state. */
        val DEFAULT: SessionStatusState = SessionStatusState()
    }
}
