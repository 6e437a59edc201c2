/*
 * Renders one quiz question in Compose: the question text with its reason, a required or optional
 * chip, and a list of selectable answer cards with an optional own-answer entry. Text that splits
 * a word across lines is found from its layout result. The code then steps to a smaller style or
 * moves the card's letter above the text, and the recomposition lays the text out and checks it
 * again. quizAnswerList splits the current answer string into option values and own text, and
 * draws one quizOptionCard per visible option. It reports a single choice through onChoose and a
 * multi-select choice through onOwnAnswer as an AnswerCodec-encoded list. Own text lives either in
 * a caller-supplied DraftState or in a local text field whose open, text and focus state is
 * remembered per question id.
 */
package com.bravitro.engine.client.screens

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.text.KeyboardActionScope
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
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.FocusState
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
import com.bravitro.engine.api.quiz.AnswerCodec
import com.bravitro.engine.api.quiz.QuizQuestionDto
import com.bravitro.engine.client.LocalSpacing
import com.bravitro.engine.client.LocalStringResolver
import com.bravitro.engine.client.UiKeys
import com.bravitro.engine.client.strings.StringResolver
import com.bravitro.engine.client.strings.UiString
import com.bravitro.engine.client.theme.Spacing
import com.bravitro.engine.client.theme.Sizes

// --- Word-safe line breaking ------------------------------------------------
//
// Detects line breaks that fall inside a word so the caller can step down to a
// smaller TextStyle.

private const val CJK_START = '\u2E80' // first CJK radical code point

// Layout stages of an option card: letter beside the text, letter above the
// text, letter above the text with a smaller body style.
private const val LAYOUT_ROW = 0
/**
 * Stages are compared with < and >=, so their numeric order matters: each higher value is a
 * further fallback, and a card's stage only ever increases until its state is reset.
 */
private const val LAYOUT_STACKED = 1
private const val LAYOUT_STACKED_SMALL = 2

/**
 * Letters and digits below CJK_START count as word characters. Characters at or above it, and all
 * spaces and punctuation, do not, so a break beside any of them is never counted as mid-word.
 */
private fun isWordChar(c: Char): Boolean =
    c.isLetterOrDigit() && c < CJK_START

/**
 * True when the layout breaks a single word in two — i.e. some line boundary
 * lies inside a word rather than on whitespace. A boundary is "inside a word"
 * when the character just before AND at it are both word characters.
 */
fun hasMidWordBreak(result: TextLayoutResult): Boolean {
    // The plain text of the laid-out AnnotatedString uses the same offsets as getLineEnd, so
    // text[end] can be indexed directly.
    val text = result.layoutInput.text.text
    // The last line is skipped because its end is the end of the text, not a break; a one-line or
    // empty layout returns false without any check.
    for (line in 0 until result.lineCount - 1) {
        // With visibleEnd = false the offset lies just past any trailing whitespace. For "hello
        // world" wrapped after the space, end points at 'w' and text[end - 1] is the space, so no
        // mid-word break is found.
        val end = result.getLineEnd(line, visibleEnd = false)
        // The range check keeps both end - 1 and end inside the text. If "information" wraps as
        // "infor" / "mation", end is 5, and 'r' and 'm' are both word characters, so the function
        // returns true.
        if (end in 1 until text.length && isWordChar(text[end - 1]) && isWordChar(text[end])) {
            return true
        }
    }
    return false
}

/**
 * Renders a wrapping [text] that avoids breaking a word mid-way. It starts with
 * the first of [styles] (pass several in descending size) and moves to the next
 * one each time a layout breaks a word, stopping at the last style.
 */
@Composable
fun wordSafeText(
    text: String,
    styles: List<TextStyle>,
    modifier: Modifier = Modifier,
    color: Color = Color.Unspecified,
) {
    // Keyed on text and styles, so new text or a new list starts again at the largest style; the
    // index is state, so changing it recomposes Text with the next style.
    val index = remember(text, styles) { mutableIntStateOf(0) }
    // Runs after every layout; each mid-word break moves one step down and the relayout checks
    // again, so at most styles.lastIndex extra layouts happen, and the last style is kept even if
    // it still breaks a word.
    val onTextLayout = remember(index, styles) {
        { result: TextLayoutResult ->
            if (index.intValue < styles.lastIndex && hasMidWordBreak(result)) {
                // Still breaking a word -> step down to the next smaller style.
                index.intValue++
            }
        }
    }
    // styles must hold at least one style, since styles[index.intValue] is read on the first
    // composition with index 0.
    Text(
        text = text,
        modifier = modifier,
        color = color,
        style = styles[index.intValue],
        onTextLayout = onTextLayout,
    )
}

/** Semi-bold headline styles for quiz content, descending. With a font scale of
 * at least 1.3 the list starts one step smaller; [compact] starts two steps
 * smaller. */
@Composable
fun quizHeadlineStyles(compact: Boolean = false): List<TextStyle> {
    val t = MaterialTheme.typography
    val bigText = LocalDensity.current.fontScale >= 1.3f
    // The list is remembered so wordSafeText sees the same styles and keeps its step. With
    // fontScale 1.3 and compact false, drop(1) leaves titleLarge and titleMedium. compact
    // overrides the font check and leaves only titleMedium, so no step down is possible.
    return remember(t, bigText, compact) {
        listOf(t.headlineSmall, t.titleLarge, t.titleMedium)
            .drop(if (compact) 2 else if (bigText) 1 else 0)
            .map { it.copy(fontWeight = FontWeight.SemiBold) }
    }
}

// --- Question (header + prompt) --------------------------------------------

@Composable
fun quizQuestionText(
    dto: QuizQuestionDto,
    modifier: Modifier = Modifier,
    compact: Boolean = false,
) {
    val t = MaterialTheme.typography
    val dims = LocalSpacing.current
    // The reason is shown only when it is non-null and not blank; compact uses bodySmall instead
    // of bodyMedium for it.
    Column(modifier, verticalArrangement = Arrangement.spacedBy(dims.medium)) {
        wordSafeText(text = dto.text, styles = quizHeadlineStyles(compact))
        dto.recommendedReason?.takeIf { it.isNotBlank() }?.let { reason ->
            Text(
                text = reason,
                style = if (compact) t.bodySmall else t.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
    }
}

/**
 * Pill that uses the error container colours and the required string when required, and neutral
 * colours with the optional string otherwise.
 */
@Composable
fun quizImportanceChip(required: Boolean, modifier: Modifier = Modifier) {
    val cs = MaterialTheme.colorScheme
    Surface(
        modifier = modifier.testTag("engine.session.quiz_importance_chip"),
        shape = CircleShape,
        color = if (required) cs.errorContainer else cs.surfaceContainerHighest,
        contentColor = if (required) cs.onErrorContainer else cs.onSurfaceVariant,
    ) {
        Text(
            text = LocalStringResolver.current.resolve(
                if (required) UiString.QUIZ_REQUIRED else UiString.QUIZ_OPTIONAL_DETAIL,
            ),
            modifier = Modifier.padding(
                horizontal = LocalSpacing.current.large,
                vertical = LocalSpacing.current.small,
            ),
            style = MaterialTheme.typography.labelLarge,
        )
    }
}

// --- Option cards -----------------------------------------------------------

@Composable
private fun letterDisc(mark: String, selected: Boolean) {
    val cs = MaterialTheme.colorScheme
    Surface(
        shape = CircleShape,
        color = if (selected) cs.primary else cs.surfaceContainerHighest,
        contentColor = if (selected) cs.onPrimary else cs.onSurface,
    ) {
        // The equal minimum width and height keep a single letter in a circle; the horizontal
        // padding lets a longer mark widen the disc into a pill.
        Box(
            modifier = Modifier
                .defaultMinSize(minWidth = Sizes.discSize, minHeight = Sizes.discSize)
                .padding(horizontal = LocalSpacing.current.medium),
            contentAlignment = Alignment.Center,
        ) {
            Text(
                text = mark,
                style = MaterialTheme.typography.labelLarge,
                fontWeight = FontWeight.Bold,
            )
        }
    }
}

/** Selectable answer card with a letter disc, the label, an optional
 * description and recommended badge, and an optional key hint. When the label
 * breaks a word, the card first moves the letter above the text, then uses a
 * smaller body style; with [onWordsDoNotFit] set it is called instead once the
 * letter is already above the text. */
@Composable
fun quizOptionCard(
    mark: String,
    label: String,
    selected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    description: String = "",
    recommended: Boolean = false,
    letterAbove: Boolean = false,
    keyHint: String? = null,
    onWordsDoNotFit: (() -> Unit)? = null,
    checkbox: Boolean = false,
) {
    val dims = LocalSpacing.current
    val cs = MaterialTheme.colorScheme
    val type = MaterialTheme.typography
    // The stage state survives selection changes and is reset only when label or letterAbove
    // changes, so a card that stepped down stays stepped down while the user taps it.
    val stage = optionBodyState(label, letterAbove)
    // selectable makes the whole card clickable and exposes it as a checkbox in multi-select or a
    // radio button otherwise; the list's selectableGroup groups these cards.
    Surface(
        modifier = modifier
            .defaultMinSize(minHeight = Sizes.optionMinHeight)
            .selectable(
                selected = selected,
                role = if (checkbox) Role.Checkbox else Role.RadioButton,
                onClick = onClick,
            ),
        shape = MaterialTheme.shapes.largeIncreased,
        color = if (selected) cs.secondaryContainer else cs.surfaceContainerHigh,
        contentColor = if (selected) cs.onSecondaryContainer else cs.onSurface,
    ) {
        optionCardBody(
            dims = dims,
            type = type,
            label = label,
            onWordsDoNotFit = onWordsDoNotFit,
            stage = stage,
            description = description,
            cs = cs,
            recommended = recommended,
            mark = mark,
            selected = selected,
            keyHint = keyHint,
        )
    }
}

/** Content of an option card, laid out according to [stage]. */
@Composable
private fun optionCardBody(
    dims: Spacing,
    type: Typography,
    label: String,
    onWordsDoNotFit: (() -> Unit)?,
    stage: MutableIntState,
    description: String,
    cs: ColorScheme,
    recommended: Boolean,
    mark: String,
    selected: Boolean,
    keyHint: String?,
) {
    // A composable lambda, so the same label, description and badge can be placed either in the
    // row's weighted column or directly in the stacked column.
    val texts: @Composable () -> Unit = {
        val style = if (stage.intValue == LAYOUT_STACKED_SMALL) type.bodyMedium else type.bodyLarge
        val onTextLayout = remember(onWordsDoNotFit, stage) {
            { result: TextLayoutResult ->
                if (hasMidWordBreak(result)) {
                    // Once the letter is above the text, through a step or through letterAbove, a
                    // supplied onWordsDoNotFit is called on each break and the stage no longer
                    // changes here. Without it the stage moves row, then stacked, then stacked
                    // small, and then stays.
                    if (onWordsDoNotFit != null && stage.intValue >= LAYOUT_STACKED) {
                        onWordsDoNotFit()
                    } else if (stage.intValue < LAYOUT_STACKED_SMALL) {
                        // Each increment recomposes the body and the new layout runs this check
                        // again; a label that breaks in both the row and the stacked layout ends
                        // at LAYOUT_STACKED_SMALL with bodyMedium.
                        stage.intValue++
                    }
                }
            }
        }
        Text(text = label, style = style, onTextLayout = onTextLayout)
        if (description.isNotEmpty()) {
            Text(
                text = description,
                style = type.bodyMedium,
                color = cs.onSurfaceVariant,
            )
        }
        if (recommended) {
            Surface(
                shape = MaterialTheme.shapes.small,
                color = cs.tertiaryContainer,
                contentColor = cs.onTertiaryContainer,
            ) {
                recommendedBadge(type)
            }
        }
    }
    // Only the row layout places the disc beside the text and shows keyHint; both stacked stages
    // leave the hint out.
    if (stage.intValue == LAYOUT_ROW) {
        Row(
            modifier = Modifier.padding(horizontal = dims.large, vertical = dims.large),
            horizontalArrangement = Arrangement.spacedBy(dims.large),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            letterDisc(mark = mark, selected = selected)
            // weight(1f) gives the text the width left after the disc and key hint, and that
            // narrower width is what the mid-word check measures.
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(dims.small),
            ) {
                texts()
            }
            if (keyHint != null) {
                Text(
                    text = keyHint,
                    modifier = Modifier
                        .border(Sizes.borderWidth, cs.outlineVariant, MaterialTheme.shapes.extraSmall)
                        .padding(horizontal = dims.medium, vertical = dims.extraSmall),
                    style = type.labelSmall,
                    color = cs.onSurfaceVariant,
                )
            }
        }
    } else {
        Column(
            modifier = Modifier.padding(dims.large),
            verticalArrangement = Arrangement.spacedBy(dims.small),
        ) {
            letterDisc(mark = mark, selected = selected)
            texts()
        }
    }
}

/** Layout stage of one option card; starts over when the label or
 * [letterAbove] changes. */
@Composable
private fun optionBodyState(label: String, letterAbove: Boolean): MutableIntState =
    remember(label, letterAbove) { mutableIntStateOf(if (letterAbove) LAYOUT_STACKED else LAYOUT_ROW) }

/** The ★ Recommended badge text, word-safe between labelMedium and labelSmall. */
@Composable
private fun recommendedBadge(type: Typography) {
    // The no-break space keeps the star on the same line as the first word; the badge can step
    // down once, from labelMedium to labelSmall.
    wordSafeText(
        text = "★\u00A0" + LocalStringResolver.current.resolve(UiString.QUIZ_RECOMMENDED),
        styles = listOf(type.labelMedium, type.labelSmall),
        modifier = Modifier.padding(
            horizontal = LocalSpacing.current.medium,
            vertical = LocalSpacing.current.extraSmall,
        ),
    )
}

/** Label of the own-answer card: the typed answer (or [fallback] when nothing
 * is typed) formatted into the typed-answer text; with neither, [defaultText]
 * or the default prompt. */
fun ownAnswerText(
    draft: DraftState,
    strings: StringResolver,
    fallback: String = "",
    defaultText: String? = null,
): String {
    // The draft wins over fallback, and both are trimmed, so whitespace-only input counts as
    // nothing typed: draft "  " with fallback "Blue" gives own "Blue" and the typed-answer format.
    val own = draft.draft.trim().ifEmpty { fallback.trim() }
    return if (own.isEmpty()) {
        // defaultText replaces the default prompt only when nothing is typed; typed text always
        // uses the typed-answer format.
        defaultText ?: strings.resolve(UiString.QUIZ_OWN_ANSWER_BELOW)
    } else {
        strings.format(UiString.QUIZ_OWN_ANSWER_TYPED, own)
    }
}

/**
 * The own text is appended after the option values, so one encoded string carries both the chosen
 * options and the typed text.
 */
private fun encodeAnswer(values: List<String>, own: String): String =
    AnswerCodec.encode(values + own)

/** Option list for one quiz question: option cards, plus an own-answer card and
 * a text field when the question allows an own answer. [questionIndex] feeds
 * the option test tags. Selected values that match no option are shown as the
 * own answer. */
@Composable
fun quizAnswerList(
    questionIndex: Int,
    dto: QuizQuestionDto,
    selected: String?,
    onChoose: (String) -> Unit,
    onOwnAnswer: (String) -> Unit,
    modifier: Modifier = Modifier,
    keyboard: Boolean = false,
    ownAnswerOpen: Boolean = false,
    onOwnAnswerFocus: (Boolean) -> Unit = {},
    onOwnAnswerOpen: () -> Unit = {},
    composerAnswer: DraftState? = null,
) {
    val strings = LocalStringResolver.current
    val dims = LocalSpacing.current
    // Visible options are recomputed only when the question or the string resolver changes.
    val options = remember(dto, strings) { visibleOptions(dto, strings) }
    val defaultOption = findDefaultOption(dto, options)
    val multiSelect = dto.multiSelect
    // A multi-select answer is an AnswerCodec-encoded list; a single-select answer is the raw
    // value, and a null or blank value means nothing is selected.
    val selectedValues = if (multiSelect) {
        AnswerCodec.decode(selected)
    } else {
        listOfNotNull(selected?.takeIf { it.isNotBlank() })
    }
    // Values that match an option's answerValue select that option; all others become own text.
    // With options "a" and "b" and selected values ["a", "red"], optionValues is ["a"] and
    // customSelected is "red".
    val optionValues = selectedValues.filter { value ->
        options.any { it.answerValue == value }
    }
    val customValues = selectedValues.filterNot { value ->
        optionValues.contains(value)
    }
    val customSelected = customValues.joinToString(" ")
    // A matched single choice means there is no own answer, so the local text starts empty in that
    // case.
    val singleOptionChosen = optionValues.isNotEmpty() && !multiSelect
    // The field starts open when there are no options to pick, when the caller asks for it, or
    // when the answer already holds own text; ownAnswerOpen is a key, so a change to that flag
    // resets it.
    val fieldOpen = remember(dto.id, ownAnswerOpen) {
        mutableStateOf(options.isEmpty() || ownAnswerOpen || customSelected.isNotBlank())
    }
    // Keyed only on dto.id, so the text survives recompositions with new selected values for the
    // same question and is rebuilt from the answer when the question changes.
    val ownText = remember(dto.id) {
        mutableStateOf(if (singleOptionChosen) "" else customSelected)
    }
    // Tells the focus effect below to move focus into the field; starts true when the caller
    // opened the own answer.
    val focusPending = remember(dto.id, ownAnswerOpen) { mutableStateOf(ownAnswerOpen) }
    val focusRequester = remember { FocusRequester() }
    val keyboardController = rememberKeyboardController()
    Column(
        modifier = modifier.selectableGroup(),
        verticalArrangement = Arrangement.spacedBy(dims.medium),
    ) {
        if (multiSelect) {
            Text(
                text = strings.resolve(UiString.QUIZ_CHOOSE_ANY),
                modifier = Modifier.padding(horizontal = dims.small),
                style = MaterialTheme.typography.labelLarge,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
        options.forEachIndexed { index, option ->
            val isSelected = option.answerValue in optionValues
            // Key hints pair the letter with the one-based position: index 2 shows optionLetter(2)
            // and 3.
            quizOptionCard(
                mark = optionLetter(index),
                label = option.label,
                selected = isSelected,
                onClick = remember(
                    multiSelect, onOwnAnswer, isSelected, optionValues, option, ownText, fieldOpen, onChoose,
                ) {
                    {
                        // In multi-select a tap toggles this option and reports the whole list,
                        // with the current own text last, through onOwnAnswer instead of onChoose.
                        // With optionValues ["a"] and own text "x", tapping "b" encodes ["a", "b",
                        // "x"].
                        if (multiSelect) {
                            onOwnAnswer(
                                encodeAnswer(
                                    if (isSelected) optionValues - option.answerValue
                                    else optionValues + option.answerValue,
                                    ownText.value,
                                ),
                            )
                        } else {
                            // A single choice closes and clears the own-answer field before it is
                            // reported, so a picked option replaces any typed answer.
                            fieldOpen.value = false
                            ownText.value = ""
                            onChoose(option.answerValue)
                        }
                    }
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .testTag(UiKeys.projectsListRowKey(questionIndex, index)),
                description = option.description,
                recommended = option == defaultOption,
                keyHint = if (keyboard) "${optionLetter(index)} / ${index + 1}" else null,
                checkbox = multiSelect,
            )
        }
        if (allowsOwnAnswer(dto)) {
            // With a composerAnswer the own text is edited through the DraftState and this card
            // only shows and opens it; without one, a local text field is used.
            if (composerAnswer != null) {
                // The draft text, or the own text already in the answer when the draft is empty; a
                // non-empty value marks the card selected and hides its description.
                val typed = composerAnswer.draft.trim().ifEmpty { customSelected }
                val ownLabel = ownAnswerLabel(dto, strings)
                quizOptionCard(
                    mark = optionLetter(options.size),
                    label = ownAnswerText(
                        composerAnswer,
                        strings,
                        customSelected,
                        if (hasCustomOwnAnswerLabel(dto)) ownLabel else null,
                    ),
                    selected = typed.isNotEmpty(),
                    onClick = remember(onOwnAnswerOpen, composerAnswer) {
                        {
                            onOwnAnswerOpen()
                            composerAnswer.onOpen()
                        }
                    },
                    modifier = Modifier
                        .fillMaxWidth()
                        .testTag("engine.session.quiz_option.custom"),
                    description = ownAnswerDescription(dto, strings).takeIf { typed.isEmpty() } ?: "",
                    keyHint = if (keyboard) "${optionLetter(options.size)} / ${options.size + 1}" else null,
                    checkbox = multiSelect,
                )
            } else {
                // With no options the own-answer card is left out; fieldOpen started true in that
                // case, so the field is shown as the only input.
                if (options.isNotEmpty()) {
                    quizOptionCard(
                        mark = optionLetter(options.size),
                        label = ownAnswerLabel(dto, strings),
                        selected = fieldOpen.value,
                        onClick = remember(fieldOpen, focusPending, onOwnAnswerOpen) {
                            {
                                // The card shows as selected while the field is open; focusPending
                                // makes the effect focus the field once it has appeared.
                                fieldOpen.value = true
                                focusPending.value = true
                                onOwnAnswerOpen()
                            }
                        },
                        modifier = Modifier
                            .fillMaxWidth()
                            .testTag("engine.session.quiz_option.custom"),
                        description = ownAnswerDescription(dto, strings),
                        keyHint = if (keyboard) "${optionLetter(options.size)} / ${options.size + 1}" else null,
                        checkbox = multiSelect,
                    )
                }
                if (fieldOpen.value) {
                    DialogTextField(
                        value = ownText.value,
                        onValueChange = remember(ownText, onOwnAnswer, multiSelect, optionValues) {
                            { value: String ->
                                ownText.value = value
                                // Each change is reported at once: in multi-select as the chosen
                                // options plus the text, otherwise as the text alone, which
                                // replaces any chosen option value.
                                onOwnAnswer(if (multiSelect) encodeAnswer(optionValues, value) else value)
                            }
                        },
                        modifier = Modifier
                            .fillMaxWidth()
                            .focusRequester(focusRequester)
                            .onFocusChanged(
                                remember(onOwnAnswerFocus) {
                                    { state: FocusState -> onOwnAnswerFocus(state.isFocused) }
                                },
                            )
                            .testTag("engine.session.quiz_custom_answer"),
                        placeholder = { Text(strings.resolve(UiString.QUIZ_CUSTOM_PLACEHOLDER)) },
                        singleLine = false,
                        minLines = 2,
                        maxLines = 6,
                        keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
                        keyboardActions = KeyboardActions(
                            onDone = remember<KeyboardActionScope.() -> Unit>(keyboardController) {
                                { keyboardController?.hide() }
                            },
                        ),
                        textStyle = MaterialTheme.typography.bodyLarge,
                    )
                    // Composed only while the field is shown, so the effect runs after
                    // focusRequester has been attached to the field's modifier.
                    quizAnswerListFocusEffect(focusPending, focusRequester)
                }
            }
        }
    }
}

@Composable
private fun quizAnswerListFocusEffect(
    focusPending: androidx.compose.runtime.MutableState<Boolean>,
    focusRequester: FocusRequester
) {
    // Keyed on the pending flag: when true it requests focus and clears the flag, which restarts
    // the effect with false, and that run does nothing.
    LaunchedEffect(focusPending.value) { if (focusPending.value) { focusRequester.requestFocus(); focusPending.value = false } }
}
