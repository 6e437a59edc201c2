/*
 * Decodes SSE payloads with parseSessionEvent and folds them through reduce in arrival order,
 * starting from an empty SessionDetailUiState for session "s1". The cases cover how deltas and
 * replayed messages merge into one answer and how a user stop survives the done that follows it.
 * They also check how the run step holds its place across progress events and trace changes, and
 * when AnswerMeta starts an answer's clock.
 */
package com.bravitro.engine.client.screens

import com.bravitro.engine.api.sse.StopReasons
import com.bravitro.engine.api.sse.parseSessionEvent
import com.bravitro.engine.client.strings.DefaultStrings
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNull

/** The session stream as the reducer folds it: decoded SSE payloads, in the order they arrive. */
class EventReducerTest {
    /**
     * Every step passes false and DefaultStrings to reduce, and each payload is decoded on its own
     * before it is folded.
     */
    private fun fold(vararg payloads: String): SessionDetailUiState =
        payloads.fold(SessionDetailUiState(sessionId = "s1")) { s, p -> reduce(s, parseSessionEvent(p), false, DefaultStrings) }

    @Test
    fun deltasBecomeOneAnswerAndAReplayedAnswerAddsNoSecondBubble() {
        val answered = fold(
            """{"type":"workflow_phase_changed","workflow_phase":"STARTING","user_text":"hi there"}""",
            """{"type":"text_delta","text":"Hello "}""",
            """{"type":"text_delta","text":"world"}""",
            """{"type":"implementer_assistant_message","messageKind":"CONTENT","text":"Hello world"}""",
            """{"type":"implementer_assistant_message","messageKind":"CONTENT","text":"Hello world"}""",
            """{"type":"done"}""",
        )
        // "Hello " and "world" stream into one text, and the same CONTENT message arriving twice
        // still yields a single AssistantText.
        assertEquals(listOf<SessionMessage>(SessionMessage.AssistantText("Hello world", null)), answered.messageHistory)
        assertEquals("", answered.streamingText)
        assertEquals("hi there", answered.requestText)
        assertEquals(true, answered.isComplete)
    }

    @Test
    fun aUserStopOutlivesTheDoneAfterItAndANewRunClearsIt() {
        val stopped = fold(
            """{"type":"workflow_phase_changed","workflow_phase":"STARTING"}""",
            """{"type":"text_delta","text":"half"}""",
            """{"type":"workflow_phase_changed","workflow_phase":"IDLE","run_cut":"user_stop"}""",
            """{"type":"done","stop_reason":"user_stop"}""",
        )
        assertEquals(StopReasons.USER_STOP, stopped.runCut)
        val next = reduce(stopped, parseSessionEvent("""{"type":"workflow_phase_changed","workflow_phase":"STARTING"}"""), false, DefaultStrings)
        assertNull(next.runCut)
        assertEquals(false, next.isComplete)
        // The stopped run went into the completed runs, drawn with its stopped card.
        assertEquals(listOf(true), next.completedRuns.map { it.endedEarly })
    }

    @Test
    fun theRunStepNeverMovesBackAndAChangedTraceFindsItByItsLabel() {
        // The first progress event sets step 2 of four labels; the second asks for step 0 and
        // carries no labels.
        val third = fold(
            """{"type":"implementation_progress","stage":"writing","run_steps":["Read","Plan","Write","Check"],"run_step":2}""",
            """{"type":"implementation_progress","stage":"checking","run_step":0}""",
        )
        assertEquals(2, third.runStep)
        // Dropping "Read" shifts "Write" from index 2 to 1, and runStep follows the label rather
        // than keeping the number.
        val moved = withRunSteps(third, listOf("Plan", "Write", "Check"), null)
        assertEquals(1 to "Write", moved.runStep to moved.runSteps!![moved.runStep])
        // With no labels and a requested step of 9, the step stays on 2, the last index of the
        // three labels.
        assertEquals(2, withRunSteps(moved, null, 9).runStep)
    }

    @Test
    fun anAnswersTimeStartsWhenTheRunLeavesItsStartingPhase() {
        val events = listOf(
            """{"type":"workflow_phase_changed","workflow_phase":"STARTING","ts":1000}""",
            """{"type":"implementation_progress","stage":"understanding","run_step":0,"ts":1500}""",
            """{"type":"workflow_phase_changed","workflow_phase":"answer","ts":4000}""",
            """{"type":"done","ts":6000}""",
        ).map { parseSessionEvent(it) }
        // The clock starts at 4000, the first phase after STARTING, so neither STARTING at 1000
        // nor the progress at 1500 counts; done at 6000 ends it.
        val meta = AnswerMeta.fromSessionEvents(events, null, null)
        assertEquals(4000L to 6000L, meta.startedAtMs to meta.endedAtMs)
    }
}
