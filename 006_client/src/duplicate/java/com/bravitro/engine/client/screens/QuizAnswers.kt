package com.bravitro.engine.client.screens

import com.bravitro.engine.api.image.SeriesFormat
import com.bravitro.engine.api.json.EngineJson
import com.bravitro.engine.api.quiz.AnswerCodec
import com.bravitro.engine.api.quiz.QuestionImportance
import com.bravitro.engine.api.quiz.QuizOptionDto
import com.bravitro.engine.api.quiz.QuizQuestionDto
import com.bravitro.engine.api.quiz.QuizStrings
import com.bravitro.engine.api.workflow.CommandExecuteResponse
import com.bravitro.engine.client.strings.StringResolver
import com.bravitro.engine.client.strings.UiString
import java.util.concurrent.CancellationException
import kotlinx.collections.immutable.toPersistentList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.decodeFromJsonElement

/**
 * An explicit importance wins over the required flag. The flag is read only when importance is
 * null.
 */
public fun isRequired(dto: QuizQuestionDto): Boolean {
    val importance = dto.importance
    return if (importance != null) {
        importance == QuestionImportance.REQUIRED
    } else {
        dto.required
    }
}

public fun needsFreeTextAnswer(dto: QuizQuestionDto): Boolean =
    isSeriesFormat(dto) ||
        dto.allowsOwnAnswer ||
        dto.freeText ||
        dto.options.isEmpty() ||
        dto.importance == null

public fun isSeriesFormat(dto: QuizQuestionDto): Boolean = dto.id == "series-format"

public fun ownAnswerLabel(
    dto: QuizQuestionDto,
    localizer: StringResolver,
): String =
    if (isSeriesFormat(dto)) {
        localizer.resolve(UiString.SERIES_FORMAT_CUSTOM)
    } else {
        localizer.resolve(UiString.QUIZ_OWN_ANSWER)
    }

public fun seriesFormatDescription(
    dto: QuizQuestionDto,
    localizer: StringResolver,
): String =
    if (isSeriesFormat(dto)) {
        localizer.resolve(UiString.SERIES_FORMAT_CUSTOM_DESC)
    } else {
        ""
    }

/** Only the “leave gaps” row, not an ordinary free-text question. */
public fun isLeaveGapsOnly(dto: QuizQuestionDto): Boolean =
    dto.freeText &&
        !dto.required &&
        dto.options.singleOrNull()?.answerValue == QuizStrings.leaveGapsOption().answerValue

public fun visibleOptions(
    dto: QuizQuestionDto,
    localizer: StringResolver,
): List<QuizOptionDto> {
    // A free-text question with no importance shows only the localized leave-gaps row, whatever
    // options it carries.
    if (dto.freeText && dto.importance == null) {
        return listOf(
            QuizStrings.leaveGapsOption().copy(
                label = localizer.resolve(UiString.QUIZ_LEAVE_GAPS),
                description = "",
            ),
        )
    }
    // A description that only repeats the answer value is blanked.
    val base =
        dto.options.map { option ->
            if (option.description == option.answerValue) option.copy(description = "") else option
        }
    // The CUSTOM series format is left out of the selectable options.
    return if (isSeriesFormat(dto)) {
        SeriesJobList.localizeOptions(base, localizer)
            .filterNot { it.answerValue == SeriesFormat.CUSTOM.id }
    } else {
        base
    }
}

/**
 * Indexes 0 to 25 give A to Z. Anything else falls back to a 1-based number, so 26 gives "27" and
 * -1 gives "0".
 */
public fun optionLetter(i: Int): String =
    if (i < 0 || i >= 26) {
        (i + 1).toString()
    } else {
        ('A' + i).toString()
    }

public fun describeAnswer(
    dto: QuizQuestionDto,
    answer: String,
    localizer: StringResolver,
): String {
    if (answer == "Leave gaps for me to fill; do not invent personal details." || (answer.isBlank() && isLeaveGapsOnly(dto))) {
        return localizer.resolve(UiString.QUIZ_LEAVE_GAPS)
    }
    val options =
        if (isSeriesFormat(dto)) {
            SeriesJobList.localizeOptions(dto.options, localizer)
        } else {
            dto.options
        }
    val parts = AnswerCodec.splitAnswer(answer)
    // Parts are labelled one by one if the question is multi-select, or if the split gives several
    // parts and at least one matches an option. Otherwise the whole text is looked up, so free
    // text that happens to split stays whole.
    val multiple = dto.multiSelect || (parts.size > 1 && parts.any { part -> options.any { it.answerValue == part } })

    return if (multiple && parts.size > 1) {
        parts.joinToString(", ") { lookupLabel(options, it) }
    } else {
        lookupLabel(options, answer)
    }
}

private fun lookupLabel(
    list: List<QuizOptionDto>,
    value: String,
): String = findOptionLabel(list, value)

private fun findOptionLabel(
    list: List<QuizOptionDto>,
    value: String,
): String {
    val dto = list.find { it.answerValue == value }
    // A value with no matching option, such as an own answer, is shown exactly as stored.
    return dto?.label ?: value
}

/*
 * Extension functions on ChatSessionComponent handle goal actions and quiz answering. handleAction
 * runs or drops goal progress, autoAnswerQuiz submits default answers once the server reports the
 * user away, and submitAnswers validates, echoes and sends answers. Each path updates mutableState
 * before launching its connector call on a coroutine scope. The coordinator's lastPair and
 * auto-answering flag are shared state that stop one quiz from being auto-answered twice.
 */

/**
 * Accepting a goal executes the current goal progress; any other action drops it.
 */
internal fun ChatSessionComponent.handleAction(actionId: String?) {
    if (actionId == "goal_accept") {
        val progress = mutableState.value.goalProgress ?: return
        mutableBusy.value = true
        scope.launch {
            val response = connectorPort.executeGoal(progress)
            // Decoding runs on Dispatchers.Default, and the decoded response goes to
            // handleGoalResult.
            val result = withContext(Dispatchers.Default) {
                val json = EngineJson.json
                // A missing result is decoded from JsonNull.
                json.decodeFromJsonElement<CommandExecuteResponse>(response.result ?: JsonNull)
            }
            handleGoalResult(result)
        }
        return
    }
    // Any other id, including null, clears goalProgress without calling the connector.
    mutableState.update { it.copy(goalProgress = null) }
}

/**
 * Auto-answers the current quiz from its default answers once the server reports
 * the user away. Quizzes that already have selections, were already auto-answered,
 * miss an answer or contain a REQUIRED question are left to the user.
 */
internal fun ChatSessionComponent.autoAnswerQuiz() {
    if (isResumable) return
    // The away check needs a ready connection.
    if (connectorPort.readyState.value != true) return
    if (isLoading || coordinator.isBusy()) return
    val state = mutableState.value
    if (state.isComplete || state.isFailed) return
    val summary = state.quiz ?: return
    if (summary.questions.isEmpty()) return

    // Only a quiz without selections is auto-answered.
    if (summary.selections.isNotEmpty()) {
        return
    }

    // Pairing phaseId with the question list means a quiz in the same phase with different
    // questions counts as new.
    val quizKey = summary.phaseId to summary.questions

    // This quiz was already auto-answered; don't retry it.
    if (coordinator.lastPair == quizKey) return

    // Auto-answer from defaulted values, but defer to the user whenever any
    // question lacks an answer or is a REQUIRED one.
    val defaults = summary.questions
        .mapNotNull { q -> q.defaultAnswer?.takeIf { it.isNotBlank() }?.let { q.id to it } }
        .toMap()
    if (summary.questions.any { it.isMissingAnswer(defaults) }) return
    if (summary.questions.any { it.importance == QuestionImportance.REQUIRED }) return

    // Submit only once the server confirms the away state and the same quiz is still in place.
    coordinator.setAutoAnswering(true)
    coordinator.scope.launch {
        try {
            if (connectorPort.readyState.value != true) return@launch
            val away = connectorPort.fetchAwayStatus()
            if (!away || isLoading) return@launch
            val latest = mutableState.value
            val current = latest.quiz ?: return@launch
            // The away fetch suspends, so state is checked again before submitting. If the user
            // picked one answer in the meantime, selections is no longer empty and nothing is
            // sent.
            if ((latest.isComplete || latest.isFailed) ||
                (current.phaseId to current.questions) != quizKey ||
                current.selections.isNotEmpty()
            ) return@launch
            // Mark before submitting so a failed submit is not retried.
            coordinator.lastPair = quizKey
            // Surface the selections in the card, then submit them.
            mutableState.update { it.copy(quiz = current.copy(selections = defaults)) }
            submitAnswers(current.phaseId, defaults, autoAnswered = true)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            logger.w("afk.status check before quiz auto-answer failed: ${e.message}")
        } finally {
            coordinator.setAutoAnswering(false)
        }
    }
}

/**
 * Submits the user's/defaults' answers for the current quiz phase.
 */
internal fun ChatSessionComponent.submitAnswers(
    phaseId: String,
    answers: Map<String, String>,
    autoAnswered: Boolean,
) {
    if (isLoading) return
    // If the quiz is gone or now has another phaseId, the user is told it changed and nothing is
    // sent.
    val current = mutableState.value.quiz?.takeIf { it.phaseId == phaseId } ?: run {
        reportMessage(UiString.QUIZ_CHANGED)
        return
    }

    // Validate the current quiz before starting the loading state, so a rejected
    // submit leaves the quiz in place.
    if (current.questions.any { it.isMissingAnswer(answers) }) {
        reportMessage(UiString.QUIZ_REQUIRED_UNANSWERED)
        return
    }

    // The confirmation echoes each question's answer.
    val lines = current.questions.map { question ->
        val raw = answers[question.id].orEmpty()
        // A blank answer falls back to the default of a question that isn't
        // required and is auto-answerable.
        val answer = if (raw.isBlank()) {
            // The fallback only affects the echoed line, while the answers map is sent unchanged.
            // For example, a blank answer to a non-required, auto-answerable question with default
            // "yes" shows "yes". In every other blank case the line shows an empty answer.
            question.defaultAnswer?.takeIf { !question.isRequired && QuizStrings.isAutoAnswerable(question.id) } ?: ""
        } else {
            raw
        }
        QuizAnswerLine(
            question.text,
            question.describeAnswer(answer, logSink.withLanguage(current.language)),
        )
    }
    val summary = QuizAnswerSummary(current.phaseId, lines.toPersistentList())

    // Loading and the confirmation are set before the launch, so the card shows both the chosen
    // selections and the working message while the request runs.
    setLoading(true)
    val confirmation = logSink.localize(UiString.LIVE_WORKING_ON_IT)
    mutableState.update {
        it.copy(
            quiz = current.copy(selections = answers),
            answersSubmitted = confirmation,
            submittedQuiz = current.copy(selections = answers),
        )
    }
    clearNotifications()
    logger.d { "quiz submit phase=$phaseId answers=${answers.size}" }

    scope.launch {
        try {
            // Only ConnectorCallException is handled. It marks autoAnswerBeaten for auto
            // submissions, ends loading and reports the rejection. A successful call leaves
            // loading as it is here.
            connectorPort.submitQuizAnswers(phaseId, answers, autoAnswered)
        } catch (e: ConnectorCallException) {
            if (autoAnswered) coordinator.autoAnswerBeaten = true
            setLoading(false)
            reportMessage(UiString.QUIZ_SUBMIT_REJECTED)
        }
    }
}
