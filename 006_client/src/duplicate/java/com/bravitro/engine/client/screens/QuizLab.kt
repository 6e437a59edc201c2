/*
 * Renders a debug-only settings row that opens a full-screen dialog for trying out the quiz sheet
 * with fixed sample questions in English or Russian. QuizLabRow decides whether the row appears
 * and owns the dialog's open flag, and QuizLab owns the lab's state. A counter keys the sheet, so
 * each send or language switch rebuilds the sheet state from the chosen set with empty answers.
 * The sheet reports answers back into that state. Sending records how many answers were non-blank
 * and starts a new round.
 */
package com.bravitro.engine.client.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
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
import com.bravitro.engine.client.LocalDimens
import com.bravitro.engine.client.designsystem.atoms.ClickableListRow
import com.bravitro.engine.client.designsystem.atoms.IconType
import com.bravitro.engine.client.endpoint.DebugFlags

/** Whether the lab row may be shown; enabled unless a host provides false. */
val LocalQuizLabEnabled: ProvidableCompositionLocal<Boolean> = staticCompositionLocalOf { true }

/** Sample questions shown in the lab. */
val englishQuestions = listOf(
    question(
        id = "amount",
        body = "Should the letter name the exact amount you are claiming?",
        why = "A stated amount makes the claim harder to dismiss.",
        gating = false,
        recommended = 1,
        allowOther = false,
        options = arrayOf("Keep it general", "Name the exact amount"),
    ),
    question(
        id = "tone",
        body = "What tone should the complaint take?",
        why = "The tone decides how strongly the letter demands a remedy.",
        gating = true,
        recommended = 0,
        allowOther = true,
        options = arrayOf("Firm and factual", "Conciliatory", "Formal, legal"),
    ),
    question(
        id = "years",
        body = "How long have you worked as a dental assistant?",
        why = "It is not in what you sent, and the letter needs it.",
        gating = false,
        recommended = 0,
        allowOther = true,
        options = arrayOf("Write it in general terms", "Leave a marked gap"),
        allowUnmarkedOther = true,
    ),
    question(
        id = "length",
        body = "How long should the letter be?",
        why = "Most complaints of this kind are read in under a minute.",
        gating = false,
        recommended = 0,
        allowOther = false,
        options = arrayOf("One page", "Half a page", "Two pages", "As long as it needs"),
    ),
    question(
        id = "remedy",
        body = "What should the letter ask the company to do?",
        why = "The request is the sentence the reader acts on.",
        gating = true,
        recommended = 0,
        allowOther = true,
        options = arrayOf(
            "Refund the full amount within fourteen days and confirm it in writing",
            "Repair the device at the company's cost and return it within a month",
            "Replace the device with a new one of the same model",
        ),
    ),
)

/** The same set in Russian. */
val russianQuestions = listOf(
    question(
        id = "amount",
        body = "Указать в письме точную сумму требования?",
        why = "С названной суммой требование труднее отклонить.",
        gating = false,
        recommended = 1,
        allowOther = false,
        options = arrayOf("Написать в общих словах", "Указать точную сумму"),
    ),
    question(
        id = "tone",
        body = "В каком тоне написать претензию?",
        why = "От тона зависит, насколько настойчиво письмо требует решения.",
        gating = true,
        recommended = 0,
        allowOther = true,
        options = arrayOf("Твёрдо и по фактам", "Примирительно", "Официально-юридически"),
    ),
    question(
        id = "years",
        body = "Сколько лет вы работаете ассистентом стоматолога?",
        why = "Этого нет в ваших материалах, а в письме это важно.",
        gating = false,
        recommended = 0,
        allowOther = true,
        options = arrayOf("Написать в общих словах", "Оставить отмеченный пропуск"),
        allowUnmarkedOther = true,
    ),
    question(
        id = "length",
        body = "Какой длины должно быть письмо?",
        why = "Большинство таких претензий читают меньше минуты.",
        gating = false,
        recommended = 0,
        allowOther = false,
        options = arrayOf("Одна страница", "Полстраницы", "Две страницы", "Сколько потребуется"),
    ),
    question(
        id = "remedy",
        body = "О чём письмо должно просить компанию?",
        why = "Просьба — это фраза, по которой читатель действует.",
        gating = true,
        recommended = 0,
        allowOther = true,
        options = arrayOf(
            "Вернуть всю сумму в течение четырнадцати дней и подтвердить это письменно",
            "Отремонтировать устройство за счёт компании и вернуть его в течение месяца",
            "Заменить устройство новым той же модели",
        ),
    ),
)

// Gating questions are marked as required.
private fun question(
    id: String,
    body: String,
    why: String,
    gating: Boolean,
    recommended: Int,
    allowOther: Boolean,
    options: Array<String>,
    allowUnmarkedOther: Boolean = false,
) = QuizQuestionDto(
    id = id,
    body = body,
    options = options.map { QuizOptionDto(it) },
    gating = gating,
    recommendedOption = options.getOrNull(recommended),
    marker = "lab",
    allowUnmarkedOther = allowUnmarkedOther,
    importance = if (gating) QuestionImportance.REQUIRED else QuestionImportance.OPTIONAL,
    allowOther = allowOther,
    why = why,
)

/**
 * Debug-flag-gated row that opens a lab showing the quiz sheet with sample
 * questions; the language switch swaps the set.
 */
@Composable
fun QuizLabRow() {
    // Both gates must pass or nothing is composed. LocalQuizLabEnabled defaults to true, so the
    // debug flag alone decides unless a host provides false.
    if (!DebugFlags.isEnabled || !LocalQuizLabEnabled.current) return

    // Remembered so the dialog stays open across recompositions. The row click sets it to true,
    // and either dismissing the dialog or pressing Close sets it to false, which removes the
    // Dialog from composition.
    var showing by remember { mutableStateOf(false) }
    // The test tag lets UI tests find this row.
    ClickableListRow(
        title = "Question card lab (debug)",
        onClick = { showing = true },
        icon = IconType.Chevron,
        modifier = Modifier.testTag("engine.settings.quiz_lab"),
    )

    // Turning off the platform default width lets the lab's fillMaxSize surface span the whole
    // screen instead of a narrow centred dialog.
    if (showing) {
        Dialog(
            onDismissRequest = { showing = false },
            properties = DialogProperties(usePlatformDefaultWidth = false),
        ) { QuizLab(onClose = { showing = false }) }
    }
}

/**
 * Holds the lab's controls and the keyed sheet. State that must outlive a round sits outside
 * key(round), and state that must reset sits inside it.
 */
@Composable
private fun QuizLab(onClose: () -> Unit) {
    // This is read only when a round's task is built. Toggling it alone would not change the sheet
    // already shown, which is why the switch also bumps round.
    var russian by remember { mutableStateOf(false) }
    // Bumped on send and on language change; keys the sheet below so each round starts fresh.
    var round by remember { mutableIntStateOf(0) }
    // Null until the first send, so the sent count is hidden at first. It lives outside the keyed
    // block, so the last count stays visible after the sheet resets.
    var lastSent by remember { mutableStateOf<Int?>(null) }
    // Switches the box between the sheet and the waiting entry. It is declared outside key(round),
    // so its value carries over when a new round begins.
    var viewingEntry by remember { mutableStateOf(false) }

    Surface(modifier = Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
        // Safe-drawing insets keep the controls clear of system bars and cutouts, because the
        // dialog fills the screen.
        Column(modifier = Modifier.fillMaxSize().windowInsetsPadding(WindowInsets.safeDrawing)) {
            // FlowRow wraps the switch, the sent count and Close onto further lines when the width
            // is too small for one row.
            FlowRow(
                modifier = Modifier.fillMaxWidth().padding(horizontal = LocalDimens.current.padding),
                horizontalArrangement = Arrangement.spacedBy(LocalDimens.current.padding),
                itemVerticalAlignment = Alignment.CenterVertically,
            ) {
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(LocalDimens.current.spacing)) {
                    // Flipping the switch also bumps round, so the current answers are discarded.
                    // For example, starting at round 0 in English, switching gives russian true
                    // and round 1, and the next task is built as "lab-1" with russianQuestions and
                    // "ru".
                    Switch(checked = russian, onCheckedChange = { russian = it; round++ })
                    Text("Russian", style = MaterialTheme.typography.labelLarge)
                }
                // Shown only after a send. The text always says "answers", even when the count is
                // 1.
                lastSent?.let {
                    Text(
                        "Sent $it answers",
                        style = MaterialTheme.typography.labelLarge,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
                // onClose is the caller's lambda, which clears showing and so closes the dialog.
                TextButton(onClick = onClose) { Text("Close") }
            }

            // When round changes, everything remembered in this block is dropped and recreated.
            // Without the key, the remember below would keep the first task, language and answers
            // for the whole life of the lab.
            key(round) {
                // Sheet state for this round, built from the set chosen when the round began.
                var task by remember {
                    // The overlay id embeds the round number, so every round gets a distinct id,
                    // and the set and language code are both chosen from russian.
                    mutableStateOf(
                        QuizOverlayState.create(
                            "lab-$round",
                            if (russian) russianQuestions else englishQuestions,
                            if (russian) "ru" else "en",
                        )
                    )
                }
                // weight(1f) gives this box all the height left below the control row.
                Box(modifier = Modifier.weight(1f).fillMaxWidth(), contentAlignment = Alignment.TopStart) {
                    if (viewingEntry) {
                        // Shown in place of the sheet, aligned to the bottom centre. changeAnswers
                        // clears viewingEntry and brings the sheet back with the same task, so
                        // answers already given are kept.
                        QuizWaitingEntry(
                            state = task,
                            changeAnswers = { viewingEntry = false },
                            modifier = Modifier.align(Alignment.BottomCenter).padding(LocalDimens.current.paddingLarge),
                        )
                    } else {
                        // Each answer replaces task with a copy whose answers gain the id-value
                        // pair, and assigning the state redraws the sheet. On send, only non-blank
                        // values are counted: three values with one blank give "Sent 2 answers".
                        // Round is then bumped, so the next sheet starts empty. No stop action is
                        // offered.
                        QuizSheet(
                            state = task,
                            onAnswer = { id, value -> task = task.copy(answers = task.answers + (id to value)) },
                            onSend = { values ->
                                lastSent = values.values.count { it.isNotBlank() }
                                round++
                            },
                            onStop = null,
                            onChangeAnswers = { viewingEntry = true },
                        )
                    }
                }
            }
        }
    }
}
