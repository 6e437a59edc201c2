package com.bravitro.engine.client.screens

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.*
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.Typography
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction

import com.bravitro.engine.api.quiz.QuizQuestionDto
import com.bravitro.engine.client.LocalSpacing
import com.bravitro.engine.client.LocalStringResolver
import com.bravitro.engine.client.UiTestTags
import com.bravitro.engine.client.strings.StringResolver
import com.bravitro.engine.client.strings.UiText
import com.bravitro.engine.client.theme.LayoutDimens

/**
 * Characters at or past this code point (CJK and beyond) are not treated as
 * word characters: breaking between them is normal text flow.
 */
private const val CJK_BOUNDARY = '⺀'

// Option card layout tiers: letter beside the label, letter above the label,
// letter above with the smaller label style.
private const val KIND_NONE = 0
private const val KIND_FIRST = 1
private const val KIND_SECOND = 2

/**
 * True if some line ends between two word characters, i.e. a word was split
 * mid-way. Wrapping after spaces is normal text flow and does not count.
 */
fun TextLayoutResult.hasLineBreakInWord(): Boolean {
    val text = layoutInput.text.text
    // The last line has no following line, so only lineCount - 1 boundaries are checked; a
    // single-line layout never reports a split.
    for (line in 0 until lineCount - 1) {
        val end = getLineEnd(line)
        // The end > 0 and end < text.length checks keep both index lookups in range; a line ending
        // at the text's end is never a split.
        if (end > 0 && end < text.length && text[end - 1].isWordChar() && text[end].isWordChar()) {
            return true
        }
    }
    return false
}

/** A letter or digit below the CJK range. */
private fun Char.isWordChar(): Boolean = (isLetterOrDigit() && this < CJK_BOUNDARY)

/**
 * Renders [text] with the first style whose layout does not break a word in the
 * middle, walking down [styles] on overflow. The last style renders regardless;
 * callers pick a floor they are willing to stay inside.
 *
 * @param styles Largest-first list of text styles to step through.
 * @param text Content to render.
 * @param modifier Layout modifier.
 * @param color Text colour.
 */
@Composable
fun WordSafeText(
    text: String,
    styles: List<TextStyle>,
    modifier: Modifier = Modifier,
    color: Color = Color.Unspecified,
) {
    // Resets to the largest style whenever the text or the style list changes. Each layout that
    // splits a word bumps the index, which recomposes with the next smaller style, so a long word
    // can take several frames to settle.
    var styleIndex by remember(text, styles) { mutableIntStateOf(0) }
    Text(
        text = text,
        style = styles[styleIndex],
        color = color,
        modifier = modifier,
        onTextLayout = { layout ->
            if (styleIndex < styles.lastIndex && layout.hasLineBreakInWord()) {
                styleIndex += 1
            }
        },
    )
}

@Composable
fun quizHeadlineStyles(compact: Boolean = false): List<TextStyle> {
    val typography = MaterialTheme.typography
    // At 130%+ font scale start one step down the ladder so a long question
    // still has room to shrink.
    val largeText = LocalDensity.current.fontScale >= 1.3f
    // Worked example: compact drops two entries and leaves only titleMedium, so no step-down is
    // possible; large text drops one entry and leaves titleLarge and titleMedium.
    return remember(typography, largeText, compact) {
        listOf(
            typography.headlineSmall,
            typography.titleLarge,
            typography.titleMedium,
        )
            .drop(if (compact) 2 else if (largeText) 1 else 0)
            .map { it.copy(fontWeight = FontWeight.SemiBold) }
    }
}

/**
 * Quiz question block: word-safe headline plus the recommended reason.
 *
 * @param question The question to render.
 * @param modifier Layout modifier.
 * @param compact Use the smaller headline ladder starting point.
 */
@Composable
fun QuizQuestionText(
    question: QuizQuestionDto,
    modifier: Modifier = Modifier,
    compact: Boolean = false,
) {
    val typography = MaterialTheme.typography
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(LocalSpacing.current.medium),
    ) {
        WordSafeText(text = question.text, styles = quizHeadlineStyles(compact))
        // A blank reason shows nothing, the same as a missing one.
        question.recommendedReason?.takeIf { it.isNotBlank() }?.let { reason ->
            Text(
                text = reason,
                style = if (compact) typography.bodySmall else typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
    }
}

@Composable
private fun importanceChipContent(required: Boolean) {
    val strings = LocalStringResolver.current
    Text(
        modifier = Modifier.padding(
            horizontal = LocalSpacing.current.large,
            vertical = LocalSpacing.current.small,
        ),
        text = strings.resolve(if (required) UiText.QUIZ_REQUIRED else UiText.QUIZ_OPTIONAL_DETAIL),
        style = MaterialTheme.typography.labelLarge,
    )
}

@Composable
fun QuizImportanceChip(required: Boolean, modifier: Modifier = Modifier) {
    val colors = MaterialTheme.colorScheme
    Surface(
        modifier = modifier.testTag("engine.session.quiz_importance_chip"),
        shape = CircleShape,
        color = if (required) colors.errorContainer else colors.surfaceContainerHighest,
        contentColor = if (required) colors.onErrorContainer else colors.onSurfaceVariant,
    ) { importanceChipContent(required) }
}

@Composable
private fun letterDiscContent(mark: String) {
    val spacing = LocalSpacing.current
    Box(
        modifier = Modifier
            .defaultMinSize(minWidth = LayoutDimens.radiusSmall, minHeight = LayoutDimens.radiusSmall)
            .padding(horizontal = spacing.medium),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text = mark,
            style = MaterialTheme.typography.labelLarge,
            fontWeight = FontWeight.Bold,
        )
    }
}

@Composable
private fun LetterDisc(mark: String, selected: Boolean) {
    val colors = MaterialTheme.colorScheme

    Surface(
        shape = CircleShape,
        color = if (selected) colors.primary else colors.surfaceContainerHighest,
        contentColor = if (selected) colors.onPrimary else colors.onSurface,
    ) {
        letterDiscContent(mark)
    }
}

@Composable
private fun recommendedLabel(typography: Typography) {
    val strings = LocalStringResolver.current
    val spacing = LocalSpacing.current
    WordSafeText(
        text = "★\u00A0" + strings.resolve(UiText.QUIZ_RECOMMENDED),
        styles = listOf(typography.labelMedium, typography.labelSmall),
        modifier = Modifier.padding(
            horizontal = spacing.medium,
            vertical = spacing.tiny,
        ),
    )
}

/**
 * Body of an option card: the label, stepping down a layout tier when it
 * breaks a word, then the description, then the recommended badge.
 */
@Composable
private fun optionCardBody(
    typography: Typography,
    label: String,
    onWordsDoNotFit: (() -> Unit)?,
    attemptState: MutableIntState,
    description: String,
    colors: ColorScheme,
    recommended: Boolean,
) {
    Text(
        text = label,
        style = if (attemptState.intValue == KIND_SECOND) typography.bodyMedium else typography.bodyLarge,
        onTextLayout = { layout ->
            // Once the letter is above the label, the caller decides what to do next.
            if (layout.hasLineBreakInWord()) {
                // Once the chip is above the label (tier 1 or more) and a handler is given, every
                // word split is passed to the caller instead of stepping down, so the label keeps
                // the larger style.
                if (onWordsDoNotFit != null && attemptState.intValue >= 1) {
                    onWordsDoNotFit()
                } else if (attemptState.intValue < KIND_SECOND) {
                    attemptState.intValue += 1
                }
            }
        },
    )
    if (description.isNotEmpty()) {
        Text(
            text = description,
            style = typography.bodyMedium,
            color = colors.onSurfaceVariant,
        )
    }
    if (recommended) {
        Surface(
            shape = MaterialTheme.shapes.small,
            color = colors.tertiaryContainer,
            contentColor = colors.onTertiaryContainer,
        ) { recommendedLabel(typography) }
    }
}

@Composable
private fun optionCardLayout(
    typography: Typography,
    label: String,
    onWordsDoNotFit: (() -> Unit)?,
    attemptState: MutableIntState,
    description: String,
    colors: ColorScheme,
    recommended: Boolean,
    mark: String,
    selected: Boolean,
    keyHint: String?,
) {
    val spacing = LocalSpacing.current
    // Only tier 0 puts the chip beside the label. Moving up a tier swaps this Row for the Column
    // below, giving the label the full card width.
    if (attemptState.intValue == KIND_NONE) {
        // Letter chip at the side, label and description in the weighted middle.
        Row(
            modifier = Modifier.padding(spacing.large),
            horizontalArrangement = Arrangement.spacedBy(spacing.large),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            LetterDisc(mark, selected)
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(spacing.small),
            ) {
                optionCardBody(
                    typography, label, onWordsDoNotFit, attemptState,
                    description, colors, recommended,
                )
            }
            // Bordered key-hint chip.
            if (keyHint != null) {
                Text(
                    modifier = Modifier
                        .border(
                            width = LayoutDimens.hairlineWidth,
                            color = colors.outlineVariant,
                            shape = MaterialTheme.shapes.extraSmall,
                        )
                        .padding(horizontal = spacing.medium, vertical = spacing.tiny),
                    text = keyHint,
                    style = typography.labelSmall,
                    color = colors.onSurfaceVariant,
                )
            }
        }
    } else {
        // Stacked tiers: chip above, full-width body below.
        Column(
            modifier = Modifier.padding(spacing.large),
            verticalArrangement = Arrangement.spacedBy(spacing.small),
        ) {
            LetterDisc(mark, selected)
            optionCardBody(
                typography, label, onWordsDoNotFit, attemptState,
                description, colors, recommended,
            )
        }
    }
}

/**
 * One selectable quiz option with a round letter chip, the label and
 * description, and an optional recommended tag inside the content column.
 *
 * @param mark Value shown in the letter chip.
 * @param label Option text.
 * @param selected Whether this row is the active selection.
 * @param onClick Callback fired when the row is tapped.
 * @param description Secondary text below the label; hidden when empty.
 * @param recommended Adds the small filled "Recommended" tag below the text.
 * @param letterAbove Start with the letter chip above the label.
 */
@Composable
fun QuizOptionCard(
    mark: String,
    label: String,
    selected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    description: String = "",
    recommended: Boolean = false,
    letterAbove: Boolean = false,
    /**
     * Short key hint shown in a bordered chip, e.g. "A / 1"; null hides it.
     */
    keyHint: String? = null,
    /**
     * Called whenever the label still breaks a word while the letter chip is
     * already above it. Without it the label steps down to the smaller style.
     */
    onWordsDoNotFit: (() -> Unit)? = null,
) {
    val colors = MaterialTheme.colorScheme
    val typography = MaterialTheme.typography
    val selectedColor = colors.secondaryContainer
    val defaultColor = colors.surfaceContainerHigh
    // Restarts the tier when the label or the starting layout changes. It starts at tier 1 when
    // the letter begins above the label.
    val attemptState = remember(label, letterAbove) { mutableIntStateOf(if (letterAbove) 1 else 0) }

    Surface(
        modifier = modifier
            .defaultMinSize(minHeight = LayoutDimens.radiusLarge)
            .selectable(
                selected = selected,
                onClick = onClick,
                role = Role.RadioButton,
            ),
        shape = MaterialTheme.shapes.largeIncreased,
        color = if (selected) selectedColor else defaultColor,
        contentColor = if (selected) colors.onSecondaryContainer else colors.onSurface,
    ) {
        optionCardLayout(
            typography, label, onWordsDoNotFit, attemptState, description,
            colors, recommended, mark, selected, keyHint,
        )
    }
}

@Composable
private fun customPlaceholderText(strings: StringResolver) {
    Text(strings.resolve(UiText.QUIZ_CUSTOM_PLACEHOLDER))
}

/**
 * Renders all answer controls for one quiz question: dynamic option cards
 * plus an own-answer field when the question allows free text.
 *
 * @param questionIndex Index of the question, used in the option test tags.
 * @param question The question to render.
 * @param selected Current answer value.
 * @param onChoose Invoked with the chosen option value.
 * @param onOwnAnswer Invoked with a free-text answer.
 * @param keyHints Show a key-hint chip on every option.
 */
@Composable
fun QuizAnswerList(
    questionIndex: Int,
    question: QuizQuestionDto,
    selected: String?,
    onChoose: (String) -> Unit,
    onOwnAnswer: (String) -> Unit,
    modifier: Modifier = Modifier,
    keyHints: Boolean = false,
    /**
     * Open the own-answer field from the start and move focus into it.
     */
    ownAnswerOpen: Boolean = false,
    /**
     * Invoked when the own-answer field gains or loses focus.
     */
    onOwnAnswerFocus: (Boolean) -> Unit = {},
    /**
     * Invoked when the own-answer option is tapped.
     */
    onOwnAnswerOpen: () -> Unit = {},
) {
    val strings = LocalStringResolver.current
    val spacing = LocalSpacing.current
    // Options are rebuilt only when the question or the string resolver changes.
    val options = remember(question, strings) { optionsForDisplay(question, strings) }
    val defaultOption = findDefaultOption(question, options)
    // Drives the own-answer card's initial state: a stored answer that matches no option is
    // treated as free text.
    val selectedIsOption = options.any { it.answerValue == selected }
    // The own-answer field starts shown when the question has no options or the caller asks for it
    // open; otherwise only when a non-blank answer matches none of the options. Keyed on the
    // question id, so it resets when the question changes.
    val selectedCustom = remember(question.id, ownAnswerOpen) {
        mutableStateOf(
            if (options.isNotEmpty() && !ownAnswerOpen) {
                !selected.isNullOrBlank() && !selectedIsOption
            } else {
                true
            },
        )
    }
    // Keeps the previous answer as the own-answer text only when it matches no option; a null or
    // option-matching answer starts the field empty.
    val customText = remember(question.id) { mutableStateOf(selected?.takeUnless { selectedIsOption }?.orEmpty().orEmpty()) }
    // Follows ownAnswerOpen so that opening from the caller also triggers the focus request.
    val ownAnswerState = remember(question.id, ownAnswerOpen) { mutableStateOf(ownAnswerOpen) }
    val focusRequester = remember { FocusRequester() }
    val keyboard = rememberFormKeyboard()

    Column(
        modifier = modifier.selectableGroup(),
        verticalArrangement = Arrangement.spacedBy(spacing.medium),
    ) {
        // Card n shows letter toOptionLabel(n) and key hint "letter / n+1", so the first card's
        // hint reads with the number 1.
        options.forEachIndexed { index, option ->
            QuizOptionCard(
                mark = toOptionLabel(index),
                label = option.label,
                selected = selected == option.answerValue,
                onClick = {
                    selectedCustom.value = false
                    customText.value = ""
                    onChoose(option.answerValue)
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .testTag(UiTestTags.quizOptionKey(questionIndex, index)),
                description = option.description,
                recommended = option == defaultOption,
                keyHint = if (keyHints) "${toOptionLabel(index)} / ${index + 1}" else null,
            )
        }
        if (allowsFreeAnswer(question)) {
            // The own-answer card takes the next letter after the last option. With no options
            // there is no card, and the field is shown directly because selectedCustom starts
            // true.
            if (options.isNotEmpty()) {
                QuizOptionCard(
                    mark = toOptionLabel(options.size),
                    label = strings.resolve(UiText.QUIZ_OWN_ANSWER),
                    selected = selectedCustom.value,
                    onClick = {
                        selectedCustom.value = true
                        ownAnswerState.value = true
                        onOwnAnswerOpen()
                    },
                    modifier = Modifier
                        .fillMaxWidth()
                        .testTag("engine.session.quiz_option.custom"),
                    keyHint = if (keyHints) {
                        "${toOptionLabel(options.size)} / ${options.size + 1}"
                    } else {
                        null
                    },
                )
            }
            if (selectedCustom.value) {
                EditableTextField(
                    value = customText.value,
                    onValueChange = { value ->
                        customText.value = value
                        onOwnAnswer(value)
                    },
                    modifier = Modifier
                        .fillMaxWidth()
                        .focusRequester(focusRequester)
                        .onFocusChanged {
                            onOwnAnswerFocus(it.isFocused)
                        }
                        .testTag("engine.session.quiz_custom_answer"),
                    placeholder = { customPlaceholderText(strings) },
                    singleLine = false,
                    minLines = 2,
                    maxLines = 6,
                    keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
                    keyboardActions = KeyboardActions(
                        onDone = { keyboard?.hide() },
                    ),
                    textStyle = MaterialTheme.typography.bodyLarge,
                )
                // Focus is requested once per opening: clearing the flag after the request stops
                // later recompositions from pulling focus back into the field.
                LaunchedEffect(ownAnswerState.value) {
                    if (ownAnswerState.value) {
                        focusRequester.requestFocus()
                        ownAnswerState.value = false
                    }
                }
            }
        }
    }
}
