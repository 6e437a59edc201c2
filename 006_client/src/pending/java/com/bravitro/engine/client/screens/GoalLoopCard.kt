/*
 * Turns a goal's GoalProgress into localized status text and an accept/decline question, then
 * renders that question as a card and the other states as an inline progress row. describeProgress
 * feeds describeState, and both toOfferQuestion and GoalProgressRow build on describeState. States
 * whose offersToContinue is true go to the question and card, and the row returns early for them,
 * so a state is shown in only one place. The question and the card rely on the same option values,
 * "goal_accept" and "goal_decline", and the card answers with a one-entry map keyed by the
 * question id. acceptReplyLabel gives the accept label for an event whose text parses as a
 * command.
 */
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
import com.bravitro.engine.api.command.CommandParser
import com.bravitro.engine.api.quiz.QuizOptionDto
import com.bravitro.engine.api.quiz.QuizQuestionDto
import com.bravitro.engine.api.sse.SessionEvent
import com.bravitro.engine.api.workflow.GoalProgress
import com.bravitro.engine.api.workflow.GoalState
import com.bravitro.engine.client.LocalStringResolver
import com.bravitro.engine.client.strings.StringResolver
import com.bravitro.engine.client.strings.UiString
import com.bravitro.engine.client.theme.isStackedLayout

/*
 * Mapping from goal-loop data to UI text, plus the goal-loop composables. Every user-visible
 * string comes from [StringResolver].
 */

/**
 * The localized accept label when the [SessionEvent.text] parses as a command, or null when the
 * event has no text or the text is not a command.
 */
fun acceptReplyLabel(
    event: SessionEvent,
    resolver: StringResolver,
): String? {
    // An event with null text has no label.
    val command = event.text ?: return null
    // The parsed command itself is thrown away. Only a non-null parse result matters, so every
    // parseable command gets the same accept label.
    CommandParser.parse(command) ?: return null
    return resolver.resolve(UiString.GOAL_OFFER_ACCEPT)
}

/**
 * A plain-language progress fragment for a goal: the delivered / target words (only when a word
 * target is set) and the number of sections left (only when any are left), joined with " · ".
 */
fun describeProgress(
    progress: GoalProgress,
    resolver: StringResolver,
): String {
    // Each slot is either a resolved fragment or null. listOfNotNull drops the nulls, so the
    // separator only appears between fragments that are present.
    val wordsArgs = arrayOfNulls<String>(2)
    wordsArgs[0] =
        if (progress.targetWords > 0) {
            resolver.resolve(
                UiString.GOAL_PROGRESS_WORDS,
                progress.deliveredWords.toString(),
                progress.targetWords.toString(),
            )
        } else {
            null
        }
    wordsArgs[1] =
        if (progress.sectionsLeft.isNotEmpty()) {
            resolver.resolve(UiString.GOAL_PROGRESS_SECTIONS_LEFT, progress.sectionsLeft.size.toString())
        } else {
            null
        }
    // With both fragments present the result is "<words> · <sections>". With only one present, it
    // is that fragment alone. With neither, it is the empty string, which is still passed into the
    // state strings.
    return listOfNotNull(*wordsArgs).joinToString(" · ")
}

/**
 * The localized, human-readable line for a goal's current [GoalState], or null for
 * [GoalState.UNKNOWN] (a status this client can't name - the raw enum constant is never shown).
 */
fun describeState(
    progress: GoalProgress,
    resolver: StringResolver,
): String? {
    // This is computed before the state is checked, so it is also built for UNKNOWN, where it goes
    // unused.
    val progressText = describeProgress(progress, resolver)
    return when (progress.state) {
        GoalState.OFFERED -> resolver.resolve(UiString.GOAL_OFFER_QUESTION, progressText)
        GoalState.CONTINUING ->
            resolver.resolve(
                UiString.GOAL_CONTINUING,
                (progress.chunk + 1).toString(),
                progress.maxChunks.toString(),
                progressText,
            )
        GoalState.MET -> resolver.resolve(UiString.GOAL_MET, progressText)
        // Names why it stopped: the chunk limit was reached versus no progress.
        GoalState.PAUSED_CEILING ->
            if (progress.chunk >= progress.maxChunks) {
                resolver.resolve(UiString.GOAL_PAUSED_LIMIT, progress.chunk.toString(), progressText)
            } else {
                resolver.resolve(UiString.GOAL_PAUSED_STALLED, progressText)
            }
        GoalState.PAUSED_ALLOWANCE -> resolver.resolve(UiString.GOAL_PAUSED_ALLOWANCE, progressText)
        GoalState.PAUSED -> resolver.resolve(UiString.GOAL_PAUSED_RESTART, progressText)
        // A null here makes toOfferQuestion return null and makes GoalProgressRow render nothing.
        GoalState.UNKNOWN -> null
    }
}

/**
 * Synthesize the accept / decline decision question from a goal's latest [GoalProgress], or null
 * when there is no offered run to act on.
 */
fun toOfferQuestion(
    progress: GoalProgress,
    resolver: StringResolver,
): QuizQuestionDto? {
    // Non-offering states return null at once. An offering state can still end up null if
    // describeState gives no text.
    if (!progress.state.offersToContinue) return null
    val text = describeState(progress, resolver) ?: return null
    // The option values must match the literal strings GoalOfferCard searches for. Otherwise the
    // card shows no buttons.
    return QuizQuestionDto(
        id = "goal_offer",
        text = text,
        options =
            listOf(
                QuizOptionDto(
                    label = resolver.resolve(UiString.GOAL_OFFER_ACCEPT),
                    value = "goal_accept",
                ),
                QuizOptionDto(
                    label = resolver.resolve(UiString.GOAL_OFFER_DECLINE),
                    value = "goal_decline",
                ),
            ),
    )
}

/** The card for an offer-to-continue question: the question text plus decline / accept buttons. */
@Composable
fun GoalOfferCard(
    question: QuizQuestionDto,
    enabled: Boolean,
    onAnswer: (Map<String, String>) -> Unit,
) {
    // The card spans the full width in a stacked layout and 85% of the width otherwise.
    Card(
        modifier =
            Modifier
                .fillMaxWidth(if (isStackedLayout()) 1f else 0.85f)
                .testTag("engine.session.answer_question_card"),
        shape = MaterialTheme.shapes.large,
        colors =
            CardDefaults.cardColors(
                containerColor = MaterialTheme.colorScheme.surfaceContainerLow,
            ),
    ) {
        Column(
            modifier = Modifier.fillMaxWidth().padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Text(text = question.text, style = MaterialTheme.typography.bodyLarge)
            // Buttons are matched by option value, not by position. A question that lacks one of
            // the values simply has no button for it. The labels come from the options.
            val accept = question.options.firstOrNull { it.value == "goal_accept" }
            val decline = question.options.firstOrNull { it.value == "goal_decline" }
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.End),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Decline is added before accept, and the row is aligned to the end, so accept is
                // the rightmost button.
                decline?.let { option ->
                    TextButton(
                        onClick = { onAnswer(mapOf(question.id to "goal_decline")) },
                        enabled = enabled,
                    ) { Text(option.label) }
                }
                accept?.let { option ->
                    Button(
                        onClick = { onAnswer(mapOf(question.id to "goal_accept")) },
                        modifier = Modifier.testTag("engine.session.goal_accept"),
                        enabled = enabled,
                    ) { Text(option.label) }
                }
            }
        }
    }
}

/**
 * The inline progress/status row for a goal-driven run: a one-line status, a progress bar when a
 * word target is set, and a Stop button while a continuing run is [running]. States that offer to
 * continue and [GoalState.UNKNOWN] render nothing here -- offers are the decision card's job (see
 * [toOfferQuestion]).
 */
@Composable
fun GoalProgressRow(
    progress: GoalProgress,
    running: Boolean,
    onStop: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The resolver is read from the composition local, not passed in, unlike the plain mapping
    // functions above.
    val resolver = LocalStringResolver.current
    // Offering states belong to GoalOfferCard. UNKNOWN is excluded here explicitly, even though
    // describeState would also return null for it.
    if (progress.state.offersToContinue || progress.state == GoalState.UNKNOWN) return
    val line = describeState(progress, resolver) ?: return
    // Stop appears only while running in CONTINUING. Paused or met states never show it, even if
    // running is true.
    val canStop = running && progress.state == GoalState.CONTINUING
    Column(
        modifier =
            modifier
                .fillMaxWidth()
                .padding(horizontal = 4.dp)
                .testTag("engine.session.goal_progress"),
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        Text(
            text = line,
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        // The bar shows delivered words against the word target.
        if (progress.targetWords > 0) {
            // The division is guarded by targetWords > 0. coerceIn keeps overshoot inside the bar,
            // so 1500 delivered against a target of 1000 gives 1.5, which is clamped to 1.0.
            LinearProgressIndicator(
                progress = { (progress.deliveredWords.toFloat() / progress.targetWords).coerceIn(0f, 1f) },
                modifier = Modifier.fillMaxWidth(),
            )
        }
        if (canStop) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.End,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                OutlinedButton(
                    onClick = onStop,
                    modifier = Modifier.testTag("engine.session.goal_stop"),
                ) {
                    // The Stop label is resolved at composition time from the same resolver that
                    // built the status line.
                    Text(resolver.resolve(UiString.GOAL_STOP))
                }
            }
        }
    }
}
