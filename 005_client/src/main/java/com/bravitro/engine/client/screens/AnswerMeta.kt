package com.bravitro.engine.client.screens

import androidx.compose.runtime.Immutable
import com.bravitro.engine.api.sse.SessionEvent
import com.bravitro.engine.api.sse.SessionEventType
import com.bravitro.engine.api.workflow.EffortLevel
import com.bravitro.engine.core.state.RunStateLabel

/**
 * Meta-line metadata for an assistant answer: the effort used and the start/end
 * timestamps, derived from the session event stream.
 */
@Immutable
internal data class AnswerMeta(
    val effort: EffortLevel?,
    val startedAtMs: Long?,
    val endedAtMs: Long?,
    val firstWordMs: Long? = null,
) {
    /**
     * Events lacking a timestamp are skipped for both ends, so an empty or untimestamped list
     * yields null start and end. The start prefers the executing phase change, so setup events
     * before execution do not count toward the answer's duration.
     */
    companion object {
        /**
         * The start is the first timestamped change into the executing phase (a real phase, not a
         * run marker such as the starting one), else the first timestamped event; the end is the
         * last timestamped event.
         */
        fun fromSessionEvents(
            events: List<SessionEvent>,
            effort: EffortLevel?,
            firstWordMs: Long?,
        ): AnswerMeta = AnswerMeta(
            effort = effort,
            startedAtMs = events
                .firstOrNull { it.type == SessionEventType.WORKFLOW_PHASE_CHANGED && it.workflowPhase != null && RunStateLabel.entries.none { label -> label.wire == it.workflowPhase } && it.ts != null }
                ?.ts
                ?: events.firstOrNull { it.ts != null }?.ts,
            endedAtMs = events.lastOrNull { it.ts != null }?.ts,
            firstWordMs = firstWordMs,
        )
    }
}
