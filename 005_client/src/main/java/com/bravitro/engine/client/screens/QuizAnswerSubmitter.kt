/*
 * Submits one phase's quiz answers and then reconciles the shared session state. invoke runs
 * attempt, routes each failure to its own handler, and always ends in finish. attempt first checks
 * the workspace mirror, then sends the answers and retries once if the error is retryable. The
 * retried flag links reportFailure to finish, which refreshes the run after the state reset.
 */
package com.bravitro.engine.client.screens

import com.bravitro.engine.api.error.ErrorCode
import com.bravitro.engine.api.quiz.QuizAnswerResult
import com.bravitro.engine.client.net.ApiException
import com.bravitro.engine.client.net.SessionExpiredException
import com.bravitro.engine.client.strings.UiText
import com.bravitro.engine.client.notice.BannerText
import com.bravitro.engine.client.notice.messageOf
import kotlinx.collections.immutable.toImmutableList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.flow.update
import kotlin.coroutines.cancellation.CancellationException
import kotlin.time.Duration.Companion.milliseconds

internal class QuizAnswerSubmitter(
    private val session: ProjectSession,
    private val phaseId: String,
    private val answers: Map<String, String>,
    private val quiz: QuizOverlayState,
    private val quietSend: Boolean,
    private val summary: QuizAnswerSummary,
    private val phase: String,
) : suspend (CoroutineScope) -> Unit {
    /**
     * Set only by reportFailure on a stale-dependency error; finish reads it after resetting
     * state.
     */
    private var retried = false

    /** Waits for the workspace mirror, submits the answers and always restores the quiz state afterwards. */
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            attempt()
        } catch (e: SessionExpiredException) {
            session.getAccountStore().onSessionChanged()
        } catch (e: TimeoutCancellationException) {
            session.getLogger().e(e) { "quiz submission timed out for phase $phaseId" }
            session.emit(messageOf(UiText.QUIZ_SUBMIT_TIMED_OUT))
        } catch (e: Exception) {
            reportFailure(e)
        } finally {
            // Runs after success, early returns and every failure, cancellation included.
            finish()
        }
    }

    private suspend fun attempt() {
        // The mirror check has its own 30 s budget, separate from each submit's.
        val status = withTimeout(30_000.milliseconds, MirrorStatusCoroutine(session))
        if (!status.filesExpired && status.mirrorRequired && status.mirrorState != "READY") {
            if (status.mirrorState == "UPLOADING") {
                session.emit(messageOf(UiText.QUIZ_FILES_STILL_UPLOADING))
                return
            }
            // If the folder cannot be ensured, nothing is sent, and finish leaves the quiz open
            // with the chosen answers.
            if (!SyncClient.ensureProjectFolder(session, session.strings.resolve(UiText.RESUME), false)) {
                return
            }
        }

        try {
            submitWithTimeout(session, phaseId, answers, quiz, quietSend)
        } catch (e: Exception) {
            // A timeout on the first send is a CancellationException, so it is not retried here;
            // it reaches invoke's timeout branch.
            if (e is CancellationException || !ErrorClassifier.isRetryable(e)) throw e
            session.getLogger().w {
                "quiz answers got no reply for phase $phaseId: sending them once more"
            }
            try {
                submitWithTimeout(session, phaseId, answers, quiz, quietSend)
            } catch (h: ApiException) {
                // On the resend, these two codes are taken to mean the first copy already arrived,
                // so the run is refreshed instead of failing.
                if (h.errorCode != ErrorCode.ERR_DEPENDENCY_STALE &&
                    h.errorCode != ErrorCode.ERR_WORKFLOW_ACTIVE
                ) {
                    throw h
                }
                session.getLogger().i {
                    "the first copy of the quiz answers had arrived (${h.errorCode})"
                }
                session.refreshRun()
            }
        }

        session.state.update { state ->
            state.copy(
                quiz = state.quiz.takeUnless {
                    // The quiz is cleared only when the one shown has the same phase and
                    // questions; a newer quiz stays, and the summary is appended either way.
                    it != null && it.phaseId == quiz.phaseId && it.questions == quiz.questions
                },
                quizSummaries = (state.quizSummaries + summary).toImmutableList(),
            )
        }
    }

    private fun reportFailure(e: Exception) {
        if (e is CancellationException) throw e
        session.getLogger().e(e) { "quiz submission failed for phase $phaseId" }
        if (e is ApiException && e.isWorkspaceFilesExpired) {
            session.state.update { it.copy(quiz = null) }
            // When the resync succeeds, no failure banner is shown.
            if (session.resyncWorkspace(null, false, expired = true)) return
        }
        if (e is ApiException && e.errorCode == ErrorCode.ERR_DEPENDENCY_STALE) {
            retried = true
            session.state.update { state ->
                state.copy(
                    quiz = state.quiz.takeUnless {
                        it != null && it.phaseId == quiz.phaseId && it.questions == quiz.questions
                    },
                )
            }
        }
        // For example, "Quota exceeded." is shown as it is, "quota exceeded" goes into the detail
        // template, and null or whitespace gives the generic text.
        val message = e.message?.takeIf { it.isNotBlank() }
        val banner = when {
            message == null -> messageOf(UiText.QUIZ_SUBMIT_FAILED)
            message.trimEnd().endsWith(".") -> BannerText.Plain(message)
            else -> messageOf(UiText.QUIZ_SUBMIT_FAILED_WITH_DETAIL, message)
        }
        session.emit(banner)
    }

    private fun finish() {
        session.setBusy(false)
        session.state.update { state ->
            state.copy(
                quiz = state.quiz?.let { q ->
                    if (q.phaseId == quiz.phaseId && q.questions == quiz.questions) {
                        // Restores the submitted answers into a still-matching quiz so they are
                        // not lost after a failure; after a success that quiz has already been
                        // cleared.
                        q.copy(selections = answers)
                    } else {
                        q
                    }
                },
                submittingQuiz = null,
                // Drops the run note when it is this phase's note and a quiz is still shown.
                runNote = if (state.runNote == phase && state.quiz != null) {
                    null
                } else {
                    state.runNote
                },
            )
        }
        // The refresh runs only after busy and state have been reset.
        if (retried) session.refreshRun()
        session.autoAnswerQuiz()
    }

    companion object Companion {
        /**
         * Each call has its own 30 s limit and throws TimeoutCancellationException when it runs
         * out.
         */
        internal suspend fun submitWithTimeout(
            session: ProjectSession,
            phaseId: String,
            answers: Map<String, String>,
            quiz: QuizOverlayState,
            quietSend: Boolean,
        ): QuizAnswerResult = withTimeout(
            30_000.milliseconds,
            SubmitQuizAnswerCoroutine(session, phaseId, answers, quiz, quietSend),
        )
    }
}
