/*
 * Draws the card for the controller's interpret round entirely from state, and keeps no state of
 * its own. Each pick or own answer goes to controller.updateFieldValue under the question's id.
 * The shown selection is read back from quiz.selections, so an answer appears only once the
 * controller's state carries it. Submitting hands the controller the current selections map.
 * Skipping calls resetFields and sends no answers.
 */
package com.bravitro.engine.client.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedCard
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.bravitro.engine.client.LocalStringResolver
import com.bravitro.engine.client.strings.UiString

/**
 * The interpret round of [controller] as the daily picture screen shows it: progress while it
 * runs, its questions (answered through the controller, or skipped), and its error.
 */
@Composable
fun ImageInterpretFeedCard(controller: ImageGenerationController, state: ImageGenerationState) {
    val t = LocalStringResolver.current
    val quiz = state.quiz
    // Nothing is drawn unless a round is running, a quiz is up or an error is set. For example,
    // working false, quiz null and errorMessage null return at once, so the card vanishes once all
    // three are cleared.
    if (!state.working && quiz == null && state.errorMessage == null) return
    OutlinedCard(Modifier.fillMaxWidth().testTag("engine.image.interpret")) {
        Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            // The indeterminate bar is independent of the quiz, so it can show above the questions
            // while a quiz is also present.
            if (state.working) LinearProgressIndicator(Modifier.fillMaxWidth())
            if (quiz != null) {
                Text(t.resolve(UiString.IMAGE_QUIZ_TITLE), style = MaterialTheme.typography.titleSmall)
                // Both a chosen option and an own answer call the same updateFieldValue with the
                // question id, so the controller is not told which kind of answer it received.
                quiz.questions.forEachIndexed { q, question ->
                    QuizQuestionText(question)
                    QuizAnswerList(
                        q,
                        question,
                        quiz.selections[question.id],
                        onChoose = { controller.updateFieldValue(question.id, it) },
                        onOwnAnswer = { controller.updateFieldValue(question.id, it) },
                    )
                }
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Submit stays disabled until quiz.isComplete, then sends the whole selections
                    // map as it stands at the click.
                    Button(
                        onClick = { controller.submitFields(quiz.selections) },
                        modifier = Modifier.testTag("engine.image.interpret.submit"),
                        enabled = quiz.isComplete,
                    ) { Text(t.resolve(UiString.QUIZ_SUBMIT_ANSWERS)) }
                    // Skip calls resetFields without passing the selections made so far.
                    TextButton(onClick = { controller.resetFields() }) { Text(t.resolve(UiString.QUIZ_SKIP)) }
                }
            }
            // The error sits below the quiz rather than replacing it, so both can show at once.
            state.errorMessage?.let { Text(it, color = MaterialTheme.colorScheme.error) }
        }
    }
}
