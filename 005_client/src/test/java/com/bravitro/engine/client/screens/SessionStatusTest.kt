/*
 * Exercises the pure state functions of SessionDetailUiState. It covers status derivation from the
 * phase and the flags, the outcome of a cancelled failure, starting a new run after a declined
 * one, quiz visibility while a quiz is submitted, quiz completeness, and where media jobs sit
 * among completed runs. Two builders give a minimal connected state and a CompletedRun that
 * differs only in its end time, and each test copies in just the flags it examines.
 */
package com.bravitro.engine.client.screens

import com.bravitro.engine.api.media.MediaGenerationState
import com.bravitro.engine.api.quiz.QuizQuestionDto
import com.bravitro.engine.api.session.SessionTerminalClass
import com.bravitro.engine.api.sse.SessionEventType
import kotlinx.collections.immutable.persistentListOf
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue

class SessionStatusTest {
    private val question = QuizQuestionDto(id = "q1", text = "Which city?")
    private val quiz = QuizOverlayState.create("ANSWER", listOf(question))

    /**
     * Every state starts connected on session "s1" with no flags set. Tests pass only a phase and
     * copy in the rest.
     */
    private fun state(phase: String? = null) = SessionDetailUiState(sessionId = "s1", currentPhase = phase, isConnected = true)

    private fun image(id: String, artifacts: List<String> = emptyList()) =
        MediaJobEntry(SessionEventType.IMAGE_GENERATION, id, "a fox", MediaGenerationState.GENERATING, artifacts = artifacts)

    private fun run(endedAtMs: Long) = CompletedRun(
        requestText = "draw", messages = persistentListOf(), finalResult = null, terminalPhase = null,
        evaluateScore = null, evaluateVerdict = null, artifacts = null, sawImplement = false, savedArtifactPath = null,
        artifactStorageStatus = ArtifactStorageStatus.Unknown, generatedFiles = persistentListOf(), isFailed = false,
        failureDetail = null, endedAtMs = endedAtMs,
    )

    @Test
    fun statusFollowsItsPrecedence() {
        // With no flag set, an ordinary phase name such as "Researching" reads as WORKING.
        assertEquals(JobStatus.WORKING, state("Researching").deriveStatus(inputMayDisable = false))
        // The run-start marker is not yet a run in progress.
        assertEquals(JobStatus.READY, state("STARTING").deriveStatus(inputMayDisable = false))
        // An open quiz waits for answers even on a completed session; read-only outranks everything.
        val answered = state("Writing").copy(isComplete = true, quiz = quiz)
        assertEquals(JobStatus.WAITING_FOR_ANSWERS, answered.deriveStatus(inputMayDisable = false))
        assertEquals(JobStatus.READ_ONLY, answered.copy(readOnly = true).deriveStatus(inputMayDisable = true))
        // A failure classified as CANCELLED shows as STOPPED, yet resolveOutcome still reports it
        // as a FAILED end, so the status and the outcome are derived separately.
        val stopped = state("Writing").copy(isFailed = true, terminalClassification = SessionTerminalClass.CANCELLED)
        assertEquals(JobStatus.STOPPED, stopped.deriveStatus(inputMayDisable = false))
        assertEquals(SyncState.Ended(SyncState.Ended.EndKind.FAILED), stopped.resolveOutcome())
    }

    @Test
    fun aTurnSentAfterADeclinedRunStartsANewRunInProgress() {
        val declined = state("Writing").copy(isDeclined = true)
        // withUserTurn gets the declined state both as the state to extend and as the previous
        // one. The result must count as in progress even though isDeclined was set.
        assertTrue(withUserTurn(declined, "try again", declined).isInProgress())
    }

    @Test
    fun openQuizIsHiddenOnlyWhileTheSameQuizIsBeingSubmitted() {
        val submitting = state("ANSWER").copy(quiz = quiz, submittingQuiz = quiz.copy(selections = mapOf("q1" to "Rome")))
        // The quiz being submitted differs from the open one only in its selections and still
        // counts as the same quiz, so nothing is pending.
        assertEquals(null, submitting.pendingQuiz)
        val next = quiz.copy(questions = listOf(question.copy(id = "q2")))
        // Changing the question id to q2 makes it another quiz, so it is shown even while the
        // earlier one is still being submitted.
        assertEquals(next, submitting.copy(quiz = next).pendingQuiz)
        // A required question with a blank answer keeps the quiz incomplete; an optional one does not.
        assertFalse(quiz.copy(selections = mapOf("q1" to " ")).isComplete)
        assertTrue(QuizOverlayState.create("ANSWER", listOf(question.copy(required = false))).isComplete)
    }

    @Test
    fun mediaJobsKeepTheirPlaceAmongRuns() {
        // Two runs end at 10 and 30. These numbers are traced in the next step.
        val twoRuns = state().copy(completedRuns = persistentListOf(run(endedAtMs = 10), run(endedAtMs = 30)))
        // A new job lands after the run it was made in: the first one ending later.
        val placed = twoRuns.withMediaEntry(image("op1"), timestampMs = 20)
        assertEquals(2, placed.mediaJobs.single().afterRuns)
        // An update keeps the job's place and, without new artifacts, its earlier ones.
        val done = placed.copy(mediaJobs = persistentListOf(placed.mediaJobs.single().copy(artifacts = listOf("fox.png"))))
            .withMediaEntry(image("op1").copy(state = MediaGenerationState.COMPLETE), timestampMs = 40)
        val job = done.mediaJobs.single()
        assertEquals(2 to MediaGenerationState.COMPLETE, job.afterRuns to job.state)
        // latestImageResult pairs the job's artifacts with its prompt, "a fox".
        assertEquals(listOf("fox.png") to "a fox", done.latestImageResult())
    }
}
