package com.bravitro.engine.client.screens

import androidx.compose.runtime.Immutable
import com.bravitro.engine.api.sse.SessionEvent
import com.bravitro.engine.api.sse.SessionEventType
import com.bravitro.engine.api.workflow.EffortLevel
import com.bravitro.engine.core.state.StateKeys

/**
 * The meta line of one answer: the effort the document was generated at
 * and the millisecond stamps bounding the duration.
 *
 * [firstWordMs] is the elapsed ms at which the first streamed word landed.
 */
@Immutable
data class AnswerMeta(
    val effort: EffortLevel?,
    val startedAtMs: Long?,
    val endedAtMs: Long?,
    val firstWordMs: Long? = null,
) {
    companion object {
        /**
         * The stamp built from one operation's trace slice. The start is the
         * stamped change into the generating phase, falling back to the first
         * stamped event; the end is the last stamped event.
         */
        fun fromEvents(
            events: List<SessionEvent>,
            effort: EffortLevel?,
            firstWordMs: Long?,
        ): AnswerMeta {
            // A phase change to GENERATING that lacks a ts is skipped; if no stamped one exists,
            // the start falls back to the first stamped event of any type.
            val started = events
                .firstOrNull { it.type == SessionEventType.WORKFLOW_PHASE_CHANGED && it.workflowPhase == StateKeys.WorkflowPhaseKey.GENERATING && it.ts != null }
                ?.ts
                ?: events.firstOrNull { it.ts != null }?.ts
            // Unstamped events are ignored here too, so an empty slice or one with no stamps
            // leaves both started and ended null.
            val ended = events.lastOrNull { it.ts != null }?.ts
            return AnswerMeta(
                effort = effort,
                startedAtMs = started,
                endedAtMs = ended,
                firstWordMs = firstWordMs,
            )
        }
    }
}
