package com.bravitro.engine.client.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.bravitro.engine.api.command.CommandMapper
import com.bravitro.engine.api.quiz.QuizOptionDto
import com.bravitro.engine.api.quiz.QuizQuestionDto
import com.bravitro.engine.api.sse.SessionEvent
import com.bravitro.engine.api.workflow.GoalProgress
import com.bravitro.engine.api.workflow.GoalState
import com.bravitro.engine.client.EngineLocals
import com.bravitro.engine.client.StringResolver
import com.bravitro.engine.client.UiText
import com.bravitro.engine.client.theme.isStackedLayout

/**
 * Returns the localized accept label when the text of [event] maps to a command,
 * or `null` otherwise.
 */
internal fun offerAcceptLabel(event: SessionEvent, resolver: StringResolver): String? {
    val text = event.text ?: return null
    // The parsed command is discarded. Parsing only decides whether an accept label exists, so
    // text that fails to parse yields null.
    CommandMapper.parse(text) ?: return null
    return resolver.resolve(UiText.GOAL_OFFER_ACCEPT)
}

/**
 * A localized, compact summary of [progress] built from optional fragments:
 *
 * - word progress when a word target is set;
 * - a "sections left" fragment when there are unhit sections.
 *
 * Missing fragments are omitted and the rest are joined with a middle dot.
 * Section names are not interpolated.
 */
fun progressSummary(progress: GoalProgress, resolver: StringResolver): String {
    // A zero or negative target drops the word fragment entirely rather than showing delivered
    // words against nothing.
    val words = if (progress.targetWords > 0) {
        resolver.format(
            UiText.GOAL_PROGRESS_WORDS,
            progress.deliveredWords.toString(),
            progress.targetWords.toString(),
        )
    } else {
        null
    }
    val sections = if (progress.sectionsLeft.isNotEmpty()) {
        resolver.format(UiText.GOAL_PROGRESS_SECTIONS_LEFT, progress.sectionsLeft.size.toString())
    } else {
        null
    }
    // With both fragments present this gives "A · B". With neither it gives an empty string, which
    // is still passed into every status format as the summary.
    return listOfNotNull(words, sections).joinToString(" · ")
}

/**
 * Maps a progress snapshot onto a single localized status sentence, keyed off
 * [GoalState]:
 *
 * - `OFFERED` → the offer question;
 * - `CONTINUING` → the current chunk out of the maximum;
 * - `MET` → complete;
 * - `PAUSED_CEILING` → the chunk limit when it is reached, otherwise stalled;
 * - `PAUSED_ALLOWANCE` → allowance used;
 * - `PAUSED` → paused, restart to continue;
 * - `UNKNOWN` → `null`.
 *
 * Every status includes a [progressSummary] of section and word progress.
 */
fun statusText(progress: GoalProgress, resolver: StringResolver): String? {
    val summary = progressSummary(progress, resolver)
    return when (progress.state) {
        GoalState.OFFERED -> resolver.format(UiText.GOAL_OFFER_QUESTION, summary)
        GoalState.CONTINUING -> resolver.format(
            UiText.GOAL_CONTINUING,
            (progress.chunk + 1).toString(),
            progress.maxChunks.toString(),
            summary,
        )
        GoalState.MET -> resolver.format(UiText.GOAL_MET, summary)
        // The chunk limit counts as reached once chunk is at or past maxChunks. Any other ceiling
        // pause is reported as stalled, and the chunk count is left out of that sentence.
        GoalState.PAUSED_CEILING -> if (progress.chunk >= progress.maxChunks) {
            resolver.format(UiText.GOAL_PAUSED_LIMIT, progress.chunk.toString(), summary)
        } else {
            resolver.format(UiText.GOAL_PAUSED_STALLED, summary)
        }
        GoalState.PAUSED_ALLOWANCE -> resolver.format(UiText.GOAL_PAUSED_ALLOWANCE, summary)
        GoalState.PAUSED -> resolver.format(UiText.GOAL_PAUSED_RESTART, summary)
        // UNKNOWN carries nothing worth showing.
        GoalState.UNKNOWN -> null
    }
}

/**
 * The continue/stop offer rendered as a quiz turn, or `null` when [progress] is not
 * at a decision point ([GoalState.offersToContinue]) or has no status to show.
 *
 * Built from two reserved option values, `goal_accept` and `goal_decline`, labelled
 * with the localized accept and decline texts.
 */
fun goalOfferQuestion(progress: GoalProgress, resolver: StringResolver): QuizQuestionDto? {
    if (!progress.state.offersToContinue) return null
    // statusText returns null only for UNKNOWN, so this guard matters only if UNKNOWN also offers
    // to continue.
    val prompt = statusText(progress, resolver) ?: return null
    return QuizQuestionDto(
        id = "goal_offer",
        text = prompt,
        options = listOf(
            QuizOptionDto(
                label = resolver.resolve(UiText.GOAL_OFFER_ACCEPT),
                value = "goal_accept",
            ),
            QuizOptionDto(
                label = resolver.resolve(UiText.GOAL_OFFER_DECLINE),
                value = "goal_decline",
            ),
        ),
    )
}

/**
 * The continue/stop offer surfaced as a buttoned card, so the decision point reads
 * as a prompt awaiting an answer.
 *
 * Choosing routes straight through [onAnswer] with the question id mapped to the
 * chosen option value.
 */
@Composable
fun GoalOfferCard(
    question: QuizQuestionDto,
    enabled: Boolean,
    onAnswer: (Map<String, String>) -> Unit,
) {
    Card(
        modifier = Modifier
            .fillMaxWidth(if (isStackedLayout()) 1f else 0.85f)
            .testTag("engine.session.answer_question_card"),
        shape = MaterialTheme.shapes.large,
        colors = CardDefaults.cardColors(
            containerColor = MaterialTheme.colorScheme.surfaceContainerLow,
        ),
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Text(question.text, style = MaterialTheme.typography.bodyLarge)

            // Buttons are found by their reserved values, not by position. A missing option hides
            // its button, and the answer sends the reserved value, never the label.
            val accept = question.options.firstOrNull { it.value == "goal_accept" }
            val decline = question.options.firstOrNull { it.value == "goal_decline" }
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(
                    8.dp,
                    Alignment.End,
                ),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Decline comes first so that, with end alignment, the accept button sits at the
                // trailing edge.
                if (decline != null) {
                    TextButton(
                        onClick = {
                            onAnswer(mapOf(question.id to "goal_decline"))
                        },
                        enabled = enabled,
                    ) { Text(decline.label) }
                }
                if (accept != null) {
                    Button(
                        onClick = {
                            onAnswer(mapOf(question.id to "goal_accept"))
                        },
                        modifier = Modifier.testTag("engine.session.goal_accept"),
                        enabled = enabled,
                    ) { Text(accept.label) }
                }
            }
        }
    }
}

/**
 * The progress pane for a long-run survey: the localized status sentence
 * ([statusText]) above a determinate bar when a word target is set, plus a Stop
 * button while the run is continuing and running.
 */
@Composable
fun GoalProgressRow(
    progress: GoalProgress,
    running: Boolean,
    onStop: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The plural-aware resolver is used here, while the other builders take whatever resolver they
    // are given.
    val resolver = EngineLocals.pluralResolver.current
    // The offer is rendered as a question card instead (GoalOfferCard), so this row
    // steps back to avoid showing the same prompt twice. UNKNOWN carries no status.
    if (progress.state.offersToContinue || progress.state == GoalState.UNKNOWN) return
    val status = statusText(progress, resolver) ?: return
    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = 4.dp)
            .testTag("engine.session.goal_progress"),
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        Text(
            text = status,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodyMedium,
        )
        // The bar tracks delivered words against the target when one is set.
        if (progress.targetWords > 0) {
            LinearProgressIndicator(
                progress = { (progress.deliveredWords.toFloat() / progress.targetWords).coerceIn(0f, 1f) },
                modifier = Modifier.fillMaxWidth(),
            )
        }
        // Stop is offered only while the run is continuing and running.
        if (progress.state == GoalState.CONTINUING && running) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.End,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                OutlinedButton(
                    onClick = onStop,
                    modifier = Modifier.testTag("engine.session.goal_stop"),
                ) { Text(resolver.resolve(UiText.GOAL_STOP)) }
            }
        }
    }
}
