package com.bravitro.engine.client.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.bravitro.engine.client.LocalStringResolver
import com.bravitro.engine.client.UiTestTags
import com.bravitro.engine.client.strings.UiText

/**
 * The questions of [quiz], each over its answer cards, and "Send answers" once every required
 * question has one. A pick goes to [onAnswerChange] (the caller keeps it in [quiz]'s selections);
 * the button hands all selections to [onAnswersChange]. With a [composer] link, the question whose
 * own-answer field has focus is the composer's target. In the [ComposerPresentation.Sheet] presentation the
 * quiz is the one-question-at-a-time [QuizSheet]: [onClose] dismisses it, [onConfirm] runs once the answers are sent.
 */
@Composable
fun QuizOverlay(
    quiz: QuizOverlayState,
    onAnswerChange: (questionId: String, answer: String) -> Unit,
    onAnswersChange: (Map<String, String>) -> Unit,
    modifier: Modifier = Modifier,
    composer: QuizComposerLink? = null,
    enabled: Boolean = true,
    onClose: () -> Unit = {},
    presentation: ComposerPresentation = ComposerPresentation.Inline,
    onConfirm: () -> Unit = {},
) {
    if (presentation == ComposerPresentation.Sheet) {
        return QuizSheet(quiz, onAnswerChange, onAnswersChange, composer, onConfirm, modifier, enabled, onClose)
    }
    val strings = LocalStringResolver.current
    Column(
        modifier.padding(16.dp).testTag(UiTestTags.sessionQuizOverlay),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        quiz.questions.forEachIndexed { index, question ->
            QuizQuestionText(question)
            QuizAnswerList(
                index,
                question,
                quiz.selections[question.id],
                onChoose = { onAnswerChange(question.id, it) },
                onOwnAnswer = { onAnswerChange(question.id, it) },
                onOwnAnswerFocus = { focused -> composer?.onTarget?.invoke(question, focused) },
            )
        }
        Button(
            onClick = { onAnswersChange(quiz.selections) },
            modifier = Modifier.testTag(UiTestTags.sessionQuizSubmit),
            enabled = enabled && quiz.isComplete,
        ) { Text(strings(UiText.QUIZ_SUBMIT_ANSWERS)) }
    }
}
