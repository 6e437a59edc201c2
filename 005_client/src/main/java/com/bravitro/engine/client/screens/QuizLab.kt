/*
 * Provides a debug-only settings row that opens a full-window dialog for trying the question card
 * on a fixed set of sample questions. QuizLabRow owns the open flag and shows QuizLab inside the
 * dialog. QuizLab keeps the language, the last answer count and the submitted flag above a
 * key(counter) block, so that bumping counter rebuilds only the QuizOverlayState. Depending on
 * submitted, the block shows either QuizSheet or QuizWaitingEntry on that state. The English and
 * Russian lists are built through buildQuestion, which maps lab-friendly parameters onto
 * QuizQuestionDto fields.
 */
package com.bravitro.engine.client.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties

import com.bravitro.engine.api.quiz.QuestionImportance
import com.bravitro.engine.api.quiz.QuizOptionDto
import com.bravitro.engine.api.quiz.QuizQuestionDto
import com.bravitro.engine.client.LocalSpacing
import com.bravitro.engine.client.designsystem.atoms.ListRow
import com.bravitro.engine.client.designsystem.atoms.DisclosureIcon
import com.bravitro.engine.client.files.isDevelopmentBuild

// Lets a host hide the debug lab row; shown by default.
val LocalImportExportDebugEnabled: ProvidableCompositionLocal<Boolean> = staticCompositionLocalOf { true }

/**
 * Local entry point for the question-card component: the [QuizSheet] plus the
 * post-submit waiting entry ([QuizWaitingEntry]), fed with a canned question set and
 * rendered in place. A debug-only row in the Settings page, shown only in
 * development builds.
 */
@Composable
internal fun QuizLabRow() {
    // Both conditions must hold; if either is false, nothing is composed, so neither the open flag
    // nor the dialog ever exists.
    if (!isDevelopmentBuild() || !LocalImportExportDebugEnabled.current) return
    // Dismissing the dialog and the lab's Close button both reset this flag, which is the only
    // thing keeping the dialog on screen.
    var open by remember { mutableStateOf(false) }
    ListRow(
        title = "Question card lab (debug)",
        onClick = { open = true },
        mark = DisclosureIcon.Chevron,
        modifier = Modifier.testTag("engine.settings.quiz_lab"),
    )
    if (open) {
        // usePlatformDefaultWidth = false lets the content span the whole window, which QuizLab's
        // fillMaxSize relies on.
        Dialog(
            onDismissRequest = { open = false },
            properties = DialogProperties(usePlatformDefaultWidth = false),
        ) {
            // Closing removes the dialog and all of QuizLab's remembered state, so reopening
            // starts again in English with counter 0 and no answer count.
            QuizLab(onClose = { open = false })
        }
    }
}

/**
 * Holds its state above key(counter) so that it outlives each rebuild of the card state below.
 */
@Composable
private fun QuizLab(onClose: () -> Unit) {
    // Selects both the question list and the language tag passed to QuizOverlayState.create.
    var russian by remember { mutableStateOf(false) }
    // Bumped to force a fresh QuizOverlayState.
    var counter by remember { mutableIntStateOf(0) }
    // The last-submitted answer count — null until something has been sent.
    var answerCount by remember { mutableStateOf<Int?>(null) }
    // Set once a card has been submitted, to drive the waiting-entry preview.
    var submitted by remember { mutableStateOf(false) }
    Surface(modifier = Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
        val spacing = LocalSpacing.current
        // The dialog fills the window, so the safe-drawing insets keep the toolbar and card clear
        // of the system bars.
        Column(modifier = Modifier.fillMaxSize().windowInsetsPadding(WindowInsets.safeDrawing)) {
            // Wraps the switch, the count label and Close onto extra lines when the window is
            // narrow.
            FlowRow(
                modifier = Modifier.fillMaxWidth().padding(horizontal = spacing.gap),
                horizontalArrangement = Arrangement.spacedBy(spacing.gap),
                itemVerticalAlignment = Alignment.CenterVertically,
            ) {
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(spacing.itemSpacing)) {
                    // counter must be bumped along with the language, because quizState is
                    // remembered inside key(counter) and would otherwise keep the old question
                    // list.
                    Switch(checked = russian, onCheckedChange = { russian = it; counter += 1 })
                    Text("Russian", style = MaterialTheme.typography.labelLarge)
                }
                // Hidden while null. Because it lives outside the key block, it keeps showing the
                // last count across rebuilds and language switches.
                answerCount?.let {
                    Text(
                        text = "Sent $it answers",
                        style = MaterialTheme.typography.labelLarge,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
                // Calls back into QuizLabRow, which clears its open flag and removes the dialog.
                TextButton(onClick = onClose) { Text("Close") }
            }

            // Each change of counter throws away the remembered quizState and creates a fresh one.
            // For example, after the switch is toggled twice, counter is 2 and the phaseId is
            // "lab-2".
            key(counter) {
                // Replaced wholesale through copy on each answer change rather than mutated, so
                // that Compose sees a new value.
                var quizState by remember {
                    mutableStateOf(
                        QuizOverlayState.create(
                            phaseId = "lab-$counter",
                            questions = if (russian) russianQuestions else englishQuestions,
                            languageTag = if (russian) "ru" else "en",
                        )
                    )
                }
                // weight(1f) gives the box all the height left under the toolbar row, and the
                // waiting entry aligns to its bottom edge.
                Box(
                    modifier = Modifier.weight(1f).fillMaxWidth(),
                    contentAlignment = Alignment.TopStart,
                ) {
                    // submitted sits outside the key block, so a counter bump does not reset it.
                    // onEdit returns to the sheet with the same quizState, because counter is
                    // unchanged.
                    if (submitted) {
                        QuizWaitingEntry(
                            state = quizState,
                            onEdit = { submitted = false },
                            modifier = Modifier.align(Alignment.BottomCenter).padding(spacing.sectionPadding),
                        )
                    } else {
                        // onAnswerChange adds the pair to the selections map, replacing any
                        // earlier entry for that question id. onAnswersChange counts only
                        // non-blank values, so {tone="Conciliatory", years=""} records 1. It then
                        // bumps counter, which rebuilds the card state from scratch. onSubmit only
                        // sets the submitted flag.
                        QuizSheet(
                            state = quizState,
                            onAnswerChange = { qId, v -> quizState = quizState.copy(selections = quizState.selections + (qId to v)) },
                            onAnswersChange = { answers ->
                                answerCount = answers.count { it.value.isNotBlank() }
                                counter += 1
                            },
                            null,
                            onSubmit = { submitted = true },
                        )
                    }
                }
            }
        }
    }
}

// MARK: - Sample questions
private fun buildQuestion(
    id: String,
    title: String,
    hint: String,
    recommended: Boolean,
    initialChoiceIndex: Int,
    allowMultiSelect: Boolean,
    choices: Array<String>,
    allowEmpty: Boolean = false,
): QuizQuestionDto = QuizQuestionDto(
    id = id,
    text = title,
    options = choices.map { QuizOptionDto(label = it) },
    required = recommended,
    defaultAnswer = choices.getOrNull(initialChoiceIndex),
    quizId = "lab",
    freeText = allowEmpty,
    importance = if (recommended) QuestionImportance.REQUIRED else QuestionImportance.OPTIONAL,
    allowsOwnAnswer = allowMultiSelect,
    recommendedReason = hint,
)

/**
 * buildQuestion maps recommended to both required and REQUIRED importance, allowMultiSelect to
 * allowsOwnAnswer, and allowEmpty to freeText. It turns initialChoiceIndex into defaultAnswer
 * through getOrNull, so an index out of range gives a null default. For example, "amount" with
 * index 1 defaults to "Name the exact amount".
 */
val englishQuestions: List<QuizQuestionDto> = listOf(
    buildQuestion(
        id = "amount",
        title = "Should the letter name the exact amount you are claiming?",
        hint = "A stated amount makes the claim harder to dismiss.",
        recommended = false,
        choices = arrayOf("Keep it general", "Name the exact amount"),
        initialChoiceIndex = 1,
        allowMultiSelect = false,
    ),
    buildQuestion(
        id = "tone",
        title = "What tone should the complaint take?",
        hint = "The tone decides how strongly the letter demands a remedy.",
        recommended = true,
        choices = arrayOf("Firm and factual", "Conciliatory", "Formal, legal"),
        initialChoiceIndex = 0,
        allowMultiSelect = true,
    ),
    buildQuestion(
        id = "years",
        title = "How long have you worked as a dental assistant?",
        hint = "It is not in what you sent, and the letter needs it.",
        recommended = false,
        choices = arrayOf("Write it in general terms", "Leave a marked gap"),
        initialChoiceIndex = 0,
        allowMultiSelect = true,
        allowEmpty = true,
    ),
    buildQuestion(
        id = "length",
        title = "How long should the letter be?",
        hint = "Most complaints of this kind are read in under a minute.",
        recommended = false,
        choices = arrayOf("One page", "Half a page", "Two pages", "As long as it needs"),
        initialChoiceIndex = 0,
        allowMultiSelect = false,
    ),
    buildQuestion(
        id = "remedy",
        title = "What should the letter ask the company to do?",
        hint = "The request is the sentence the reader acts on.",
        recommended = true,
        choices = arrayOf(
            "Refund the full amount within fourteen days and confirm it in writing",
            "Repair the device at the company's cost and return it within a month",
            "Replace the device with a new one of the same model",
        ),
        initialChoiceIndex = 0,
        allowMultiSelect = true,
    ),
)

/**
 * Uses the same ids, order, flags and default indices as englishQuestions, so switching language
 * changes only the displayed text and the "ru" tag.
 */
val russianQuestions: List<QuizQuestionDto> = listOf(
    buildQuestion(
        id = "amount",
        title = "Указать в письме точную сумму требования?",
        hint = "С названной суммой требование труднее отклонить.",
        recommended = false,
        choices = arrayOf("Написать в общих словах", "Указать точную сумму"),
        initialChoiceIndex = 1,
        allowMultiSelect = false,
    ),
    buildQuestion(
        id = "tone",
        title = "В каком тоне написать претензию?",
        hint = "От тона зависит, насколько настойчиво письмо требует решения.",
        recommended = true,
        choices = arrayOf("Твёрдо и по фактам", "Примирительно", "Официально-юридически"),
        initialChoiceIndex = 0,
        allowMultiSelect = true,
    ),
    buildQuestion(
        id = "years",
        title = "Сколько лет вы работаете ассистентом стоматолога?",
        hint = "Этого нет в ваших материалах, а в письме это важно.",
        recommended = false,
        choices = arrayOf("Написать в общих словах", "Оставить отмеченный пропуск"),
        initialChoiceIndex = 0,
        allowMultiSelect = true,
        allowEmpty = true,
    ),
    buildQuestion(
        id = "length",
        title = "Какой длины должно быть письмо?",
        hint = "Большинство таких претензий читают меньше минуты.",
        recommended = false,
        choices = arrayOf("Одна страница", "Полстраницы", "Две страницы", "Сколько потребуется"),
        initialChoiceIndex = 0,
        allowMultiSelect = false,
    ),
    buildQuestion(
        id = "remedy",
        title = "О чём письмо должно просить компанию?",
        hint = "Просьба — это фраза, по которой читатель действует.",
        recommended = true,
        choices = arrayOf(
            "Вернуть всю сумму в течение четырнадцати дней и подтвердить это письменно",
            "Отремонтировать устройство за счёт компании и вернуть его в течение месяца",
            "Заменить устройство новым той же модели",
        ),
        initialChoiceIndex = 0,
        allowMultiSelect = true,
    ),
)
