/*
 * Handles player actions on a chat session's goal consent and quiz prompts, sharing state through
 * the view model's sessionFlow and quizGate. Auto-answering marks quizGate busy, confirms the away
 * status in a coroutine, records the quiz key with setPending, then fills in the defaults and
 * calls submitQuiz. submitQuiz checks the answers against the current quiz and builds a display
 * summary. It then marks the session as loading and submitting, and launches QuizAnswerSubmitter.
 */
package com.bravitro.engine.client.screens

import com.bravitro.engine.api.quiz.QuestionImportance
import com.bravitro.engine.api.quiz.PersonalDetailsOptions
import com.bravitro.engine.client.afk.AfkModeMonitor
import com.bravitro.engine.api.i18n.Language
import com.bravitro.engine.client.strings.UiText
import java.util.concurrent.CancellationException
import kotlinx.collections.immutable.toPersistentList
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/** Accepts the pending goal consent on "goal_accept"; any other action dismisses it. */
internal fun onGoalConsentAction(d: ChatViewModel, action: String?) {
    // Any other action, including null, only clears answerQuestion.
    if (action != "goal_accept") {
        d.sessionFlow.update { it.copy(answerQuestion = null) }
        return
    }
    // Without goal progress there is nothing to accept, so inFlight stays unset.
    val progress = d.sessionFlow.value.goalProgress ?: return
    d.inFlight.value = true
    d.scope().launch(block = GoalConsentRequest(d, progress))
}

/** Submits a quiz's default answers on the player's behalf once the away-status check allows it. */
internal fun autoAnswerQuiz(b: ChatViewModel) {
    if (b.isClosed() || b.client().cachedReadyState.value != true || b.isStopped()) return
    if (b.quizGate.isRunning()) return // an auto-answer is already in flight
    val presentation = b.sessionFlow.value
    if (presentation.isComplete || presentation.isFailed) return
    val prompt = presentation.quiz ?: return
    if (prompt.questions.isEmpty() || prompt.selections.isNotEmpty()) return
    // The key pairs the phase id with the question list, so the same phase with changed questions
    // counts as a new quiz.
    val key = prompt.phaseId to prompt.questions
    if (b.quizGate.pendingKey() == key) return // this quiz was already auto-answered
    val defaultAnswers = prompt.questions.mapNotNull { question ->
        question.defaultAnswer?.takeIf { it.isNotBlank() }?.let { question.id to it }
    }.toMap()
    // Only auto-answer when the defaults cover every question and none is required.
    if (prompt.questions.any { isMissingAnswer(it, defaultAnswers) }) return
    // A REQUIRED question blocks auto-answering even when it has a default.
    if (prompt.questions.any { it.importance == QuestionImportance.REQUIRED }) return
    // Busy is set before launching, so a second call returns at the isRunning check; the finally
    // block clears it on every exit path.
    b.quizGate.setBusy(true)

    b.quizGate.scope.launch {
        try {
            // The session may change while the coroutine waits to run and while isReady suspends,
            // so readiness and the quiz are checked again here.
            if (b.client().cachedReadyState.value != true) return@launch
            // Auto-answer only when the away-status check confirms it.
            if (b.client().isReady().mode != AfkModeMonitor.AWAY || b.isStopped()) return@launch
            val current = b.sessionFlow.value
            val currentQuiz = current.quiz ?: return@launch
            if (current.isComplete || current.isFailed) return@launch
            if (key != currentQuiz.phaseId to currentQuiz.questions) return@launch
            // The player could have answered while the status check ran, so re-check before
            // auto-submitting.
            if (currentQuiz.selections.isNotEmpty()) return@launch
            // The key is recorded before submitting, so later calls skip this quiz at the
            // pendingKey check.
            b.quizGate.setPending(key)
            b.sessionFlow.update {
                it.copy(quiz = currentQuiz.copy(selections = defaultAnswers))
            }
            submitQuiz(b, currentQuiz.phaseId, defaultAnswers, autoAnswered = true)
        } catch (e: CancellationException) {
            // Cancellation is rethrown so it propagates instead of being logged as a failed status
            // check.
            throw e
        } catch (e: Exception) {
            b.logger().w("afk.status check before quiz auto-answer failed: ${e.message}")
        } finally {
            b.quizGate.setBusy(false)
        }
    }
}

internal fun submitQuiz(
    d: ChatViewModel,
    phaseId: String,
    answers: Map<String, String>,
    autoAnswered: Boolean,
) {
    if (d.isStopped()) return
    // If the quiz is gone or its phase differs, the player sees QUIZ_CHANGED and nothing is sent.
    val prompt = d.sessionFlow.value.quiz?.takeIf { it.phaseId == phaseId } ?: run {
        d.showNotice(UiText.QUIZ_CHANGED)
        return
    }

    val missingRequired = prompt.questions.any { q -> isMissingAnswer(q, answers) }
    if (missingRequired) {
        d.showNotice(UiText.QUIZ_REQUIRED_UNANSWERED)
        return
    }

    val submittedPhaseId = prompt.phaseId
    val summaryLines = prompt.questions.map { question ->
        val submitted = answers[question.id].orEmpty().ifBlank {
            question.defaultAnswer?.takeIf {
                !isRequiredQuestion(question) && !PersonalDetailsOptions.isPersonalDetailsKey(question.id)
            }.orEmpty()
        }
        QuizAnswerLine(
            question = question.text,
            answer = answerLabel(
                dto = question,
                answer = submitted,
                resolver = d.strings().withLanguage(Language.fromLocaleTag(prompt.languageTag)),
            ),
        )
    }.toPersistentList()
    val summary = QuizAnswerSummary(
        phaseId = submittedPhaseId,
        answers = summaryLines,
    )
    // Without a project session this returns before any loading state or session update is
    // applied.
    val session = ProjectSession.of(d) ?: return
    d.setLoading(true)
    val liveModeMsg = d.strings().resolve(UiText.LIVE_WORKING_ON_IT)
    // The same answered copy goes into both quiz and submittingQuiz, and runNote shows the working
    // message while the request runs.
    d.sessionFlow.update {
        it.copy(
            quiz = prompt.copy(selections = answers),
            runNote = liveModeMsg,
            submittingQuiz = prompt.copy(selections = answers),
        )
    }
    d.resetAttachments()
    d.logger().d { "quiz submit phase=$phaseId answers=${answers.size}" }
    d.scope().launch(
        block = QuizAnswerSubmitter(session, phaseId, answers, prompt, autoAnswered, summary, liveModeMsg),
    )
}
