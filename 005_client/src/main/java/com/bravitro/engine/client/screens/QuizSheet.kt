package com.bravitro.engine.client.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Immutable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.compose.ui.platform.testTag
import com.bravitro.engine.api.quiz.QuizQuestionDto
import com.bravitro.engine.client.LocalSpacing
import com.bravitro.engine.client.LocalStringResolver
import com.bravitro.engine.client.UiTestTags
import com.bravitro.engine.client.strings.UiText

/**
 * The last step of a [QuizSheet] that can be taken back: the question of step [index], the answer it
 * held before ([previous], null for none) and the one the step gave it ([answer], null when skipped
 * without a recommendation).
 */
@Immutable
data class QuizUndo(val index: Int, val questionId: String, val previous: String?, val answer: String?)

/**
 * One step back from the step at [position]; on the first question back puts the sheet away through
 * [onDismiss]. An open own-answer field ([flag]) closes, with the keyboard when it shows.
 */
internal fun back(
    controller: SoftwareKeyboardController,
    onDismiss: () -> Unit,
    showKeyboard: Boolean,
    position: Int,
    questions: List<QuizQuestionDto>,
    currentIndex: MutableIntState,
    flag: MutableState<Boolean>,
    lastIndex: MutableIntState,
) {
    if (showKeyboard) controller.hide()
    flag.value = false
    if (position <= 0) return onDismiss()
    lastIndex.intValue = maxOf(lastIndex.intValue, position)
    currentIndex.intValue = minOf(position, questions.size) - 1
}

/**
 * Sends the answers ([onSubmit]) and so starts the run's next part; while a required question still
 * lacks an answer the sheet goes to it instead. A sent answer can no longer be taken back, and the
 * sheet waits ([reviewing]).
 */
internal fun start(
    questions: List<QuizQuestionDto>,
    answers: MutableState<Map<String, String>>,
    currentIndex: MutableIntState,
    flag: MutableState<Boolean>,
    lastIndex: MutableIntState,
    controller: SoftwareKeyboardController,
    onSubmit: (Map<String, String>) -> Unit,
    reviewing: MutableState<Boolean>,
    history: MutableState<QuizUndo?>,
) {
    controller.hide()
    flag.value = false
    val missing = questions.indexOfFirst { isMissingAnswer(it, answers.value) }
    if (missing >= 0) {
        currentIndex.intValue = missing
        return
    }
    lastIndex.intValue = questions.size
    history.value = null
    reviewing.value = true
    onSubmit(answers.value)
}

/**
 * Takes back the step [undo]: its question gets its earlier answer again ([onChange] tells the
 * holder, blank for none), loses its skipped mark ([flagged]) and is shown again, its own-answer
 * field open when the earlier answer was typed.
 */
internal fun takeBack(
    questions: List<QuizQuestionDto>,
    onChange: (String, String) -> Unit,
    answers: MutableState<Map<String, String>>,
    flagged: MutableState<List<String>>,
    flag: MutableState<Boolean>,
    history: MutableState<QuizUndo?>,
    currentIndex: MutableIntState,
    reviewing: MutableState<Boolean>,
    lastIndex: MutableIntState,
    undo: QuizUndo,
) {
    val previous = undo.previous
    answers.value = if (previous == null) answers.value - undo.questionId else answers.value + (undo.questionId to previous)
    onChange(undo.questionId, previous.orEmpty())
    flagged.value = flagged.value - undo.questionId
    val question = questions.getOrNull(undo.index)
    flag.value = question != null && !previous.isNullOrBlank() && question.options.none { it.answerValue == previous }
    history.value = null
    reviewing.value = false
    currentIndex.intValue = undo.index.coerceIn(0, questions.size)
    if (lastIndex.intValue <= undo.index + 1) lastIndex.intValue = currentIndex.intValue
}

/** A pick ([answer]) or a skip (null: the recommendation, if any) on step [index], then the next step. */
private fun answerStep(
    index: Int,
    question: QuizQuestionDto,
    answer: String?,
    recommended: String?,
    answers: MutableState<Map<String, String>>,
    flagged: MutableState<List<String>>,
    history: MutableState<QuizUndo?>,
    currentIndex: MutableIntState,
    lastIndex: MutableIntState,
    flag: MutableState<Boolean>,
    onAnswerChange: (String, String) -> Unit,
) {
    val given = answer ?: recommended
    history.value = QuizUndo(index, question.id, answers.value[question.id], given)
    if (given != null) {
        answers.value = answers.value + (question.id to given)
        onAnswerChange(question.id, given)
    }
    flagged.value = if (answer == null) flagged.value - question.id + question.id else flagged.value - question.id
    flag.value = false
    currentIndex.intValue = index + 1
    lastIndex.intValue = maxOf(lastIndex.intValue, index + 1)
}

/**
 * The quiz one question at a time: each question is a swipe card (toward the end: skip, taking the
 * recommendation; toward the start: back) over its answer cards, a pick goes on to the next question,
 * and the last step lists the answers with "Send answers". The latest step can be taken back (Undo).
 * Picks go to [onAnswerChange]; the answers are sent through [onAnswersChange], then [onSubmit] runs.
 * Back on the first question calls [onDismiss]. With a [composer] link, the question whose own-answer
 * field has focus is the composer's target.
 */
@Composable
fun QuizSheet(
    state: QuizOverlayState,
    onAnswerChange: (questionId: String, answer: String) -> Unit,
    onAnswersChange: (Map<String, String>) -> Unit,
    composer: QuizComposerLink? = null,
    onSubmit: () -> Unit = {},
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    onDismiss: () -> Unit = {},
) {
    val strings = LocalStringResolver.current
    val spacing = LocalSpacing.current
    val questions = state.questions
    val answers = remember(state.phaseId, questions) { mutableStateOf(state.selections) }
    val currentIndex = remember(state.phaseId, questions) { mutableIntStateOf(0) }
    val lastIndex = remember(state.phaseId, questions) { mutableIntStateOf(0) }
    val flag = remember(state.phaseId, questions) { mutableStateOf(false) }
    val reviewing = remember(state.phaseId, questions) { mutableStateOf(false) }
    val flagged = remember(state.phaseId, questions) { mutableStateOf(emptyList<String>()) }
    val history = remember(state.phaseId, questions) { mutableStateOf<QuizUndo?>(null) }
    val controller = rememberFormKeyboard() ?: NoKeyboard
    val index = currentIndex.intValue.coerceIn(0, questions.size)
    val sendAnswers: (Map<String, String>) -> Unit = { onAnswersChange(it); onSubmit() }
    val goBack = QuizBackFunction(controller, onDismiss, flag.value, index, questions, currentIndex, flag, lastIndex)
    val takingAnswers = enabled && !reviewing.value

    Column(modifier.padding(spacing.medium), verticalArrangement = Arrangement.spacedBy(spacing.small)) {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(spacing.small)) {
            questions.indices.forEach { step ->
                val mark = if (step == index) "●" else if (step < lastIndex.intValue) "•" else "○"
                Text(mark, Modifier.testTag(UiTestTags.quizStepperKey(step)).clickable(step <= lastIndex.intValue) { currentIndex.intValue = step })
            }
            Text(
                if (index < questions.size) strings(UiText.QUIZ_QUESTION_POSITION, index + 1, questions.size) else strings(UiText.QUIZ_YOUR_ANSWERS),
                Modifier.testTag(UiTestTags.sessionQuizProgress),
                style = MaterialTheme.typography.labelLarge,
            )
        }
        LinearProgressIndicator(progress = { if (questions.isEmpty()) 1f else lastIndex.intValue.toFloat() / questions.size }, Modifier.fillMaxWidth())
        if (index < questions.size) {
            val question = questions[index]
            val recommended = findDefaultOption(question, optionsForDisplay(question, strings))?.answerValue
            val skip = {
                answerStep(index, question, null, recommended, answers, flagged, history, currentIndex, lastIndex, flag, onAnswerChange)
            }
            val skipTitle = strings(if (recommended != null) UiText.QUIZ_SKIP_RECOMMENDED else UiText.QUIZ_SKIP)
            val choices = listOfNotNull(
                CardAction2(EdgeSide.End, skipTitle, "", strings(UiText.QUIZ_CHOOSE_ACTION, skipTitle, question.text), skip),
                if (index > 0) CardAction2(EdgeSide.Start, strings(UiText.BACK), "", strings(UiText.QUIZ_CHOOSE_ACTION, strings(UiText.BACK), question.text), goBack) else null,
            )
            QuizSwipeCard(choices, takingAnswers = takingAnswers) {
                QuizQuestionText(question)
                Text(strings(UiText.QUIZ_SWIPE_HINT), style = MaterialTheme.typography.bodySmall)
                QuizAnswerList(
                    index,
                    question,
                    answers.value[question.id],
                    onChoose = { answerStep(index, question, it, recommended, answers, flagged, history, currentIndex, lastIndex, flag, onAnswerChange) },
                    onOwnAnswer = { answers.value = answers.value + (question.id to it); onAnswerChange(question.id, it) },
                    ownAnswerOpen = flag.value,
                    onOwnAnswerFocus = { focused -> composer?.onTarget?.invoke(question, focused) },
                    onOwnAnswerOpen = { flag.value = true },
                )
            }
            Row(horizontalArrangement = Arrangement.spacedBy(spacing.small)) {
                TextButton(goBack, Modifier.testTag(if (index > 0) UiTestTags.sessionQuizBack else UiTestTags.sessionQuizPutAway), enabled = takingAnswers) {
                    Text(strings(if (index > 0) UiText.BACK else UiText.QUIZ_PUT_AWAY))
                }
                TextButton(skip, Modifier.testTag(UiTestTags.sessionQuizSkipRecommended), enabled = takingAnswers) { Text(skipTitle) }
                TextButton(
                    { flag.value = false; currentIndex.intValue = index + 1; lastIndex.intValue = maxOf(lastIndex.intValue, index + 1) },
                    Modifier.testTag(UiTestTags.sessionQuizNext),
                    enabled = takingAnswers && !isMissingAnswer(question, answers.value),
                ) { Text(strings(UiText.NEXT)) }
            }
        } else {
            val send = QuizStartFunction(questions, answers, currentIndex, flag, lastIndex, controller, sendAnswers, reviewing, history)
            val resend = QuizRestartFunction(questions, answers, currentIndex, flag, lastIndex, controller, sendAnswers, reviewing, history)
            val sendTitle = strings(UiText.QUIZ_SUBMIT_ANSWERS)
            val choices = listOf(
                CardAction2(EdgeSide.End, sendTitle, "", strings(UiText.QUIZ_CHOOSE_ACTION, sendTitle, strings(UiText.QUIZ_YOUR_ANSWERS)), resend),
                CardAction2(EdgeSide.Start, strings(UiText.BACK), "", strings(UiText.QUIZ_CHOOSE_ACTION, strings(UiText.BACK), strings(UiText.QUIZ_YOUR_ANSWERS)), goBack),
            )
            QuizSwipeCard(choices, Modifier.testTag(UiTestTags.sessionQuizReview), takingAnswers = takingAnswers) {
                questions.forEachIndexed { step, question ->
                    val answer = answers.value[question.id]
                    val shown = when {
                        !answer.isNullOrBlank() -> answerLabel(question, answer, strings) +
                            if (question.id in flagged.value) " · " + strings(UiText.QUIZ_TAKEN_BY_SKIP) else ""
                        question.id in flagged.value -> strings(UiText.QUIZ_SKIPPED)
                        else -> strings(UiText.QUIZ_NOT_ANSWERED)
                    }
                    Text(
                        strings(UiText.QUIZ_ANSWER_PAIR, question.text, shown),
                        Modifier.testTag(UiTestTags.quizReviewAnswerKey(step)).clickable(takingAnswers) { currentIndex.intValue = step },
                    )
                }
            }
            Row(horizontalArrangement = Arrangement.spacedBy(spacing.small)) {
                TextButton(goBack, Modifier.testTag(UiTestTags.sessionQuizBack), enabled = takingAnswers) { Text(strings(UiText.BACK)) }
                Button(send, Modifier.testTag(UiTestTags.sessionQuizSubmit), enabled = takingAnswers) { Text(sendTitle) }
            }
        }
        history.value?.takeIf { takingAnswers }?.let { undo ->
            val takeBack = QuizTakeBackFunction(questions, onAnswerChange, answers, flagged, flag, history, currentIndex, reviewing, lastIndex)
            Row(Modifier.testTag(UiTestTags.sessionQuizUndoLine), verticalAlignment = Alignment.CenterVertically) {
                val question = questions.firstOrNull { it.id == undo.questionId }
                Text(
                    if (undo.answer == null || question == null) strings(UiText.QUIZ_SKIPPED) else strings(UiText.QUIZ_ANSWERED, answerLabel(question, undo.answer, strings)),
                    Modifier.weight(1f),
                )
                TextButton({ takeBack(undo) }, Modifier.testTag(UiTestTags.sessionQuizUndo)) { Text(strings(UiText.QUIZ_UNDO)) }
            }
        }
    }
}

/**
 * The quiz put away: a line that says the run waits for the answers to [state]'s questions; tapping it
 * ("Answer") brings the questions back ([onEdit]).
 */
@Composable
fun QuizWaitingEntry(state: QuizOverlayState, onEdit: () -> Unit, modifier: Modifier = Modifier) {
    val strings = LocalStringResolver.current
    Surface(onEdit, modifier.fillMaxWidth().testTag(UiTestTags.sessionQuizWaitingBanner), shape = MaterialTheme.shapes.large, color = MaterialTheme.colorScheme.secondaryContainer) {
        Row(Modifier.padding(LocalSpacing.current.medium), verticalAlignment = Alignment.CenterVertically) {
            Text(strings(UiText.QUIZ_WAITING), Modifier.weight(1f))
            Text(strings(UiText.QUIZ_ANSWER_NOW), color = MaterialTheme.colorScheme.primary, style = MaterialTheme.typography.labelLarge)
        }
    }
}

/** Stands for the keyboard where the window has none to show or hide. */
private object NoKeyboard : SoftwareKeyboardController {
    override fun show() {}

    override fun hide() {}
}
