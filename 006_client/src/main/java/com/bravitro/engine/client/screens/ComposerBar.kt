/*
 * Builds the bottom composer of a session screen as a glass card anchored above the keyboard and
 * navigation bars. The card stacks a warning, an optional clock warning, either an answering
 * banner or an inferred-command chip row, the prompt field, an actions row, an animated
 * effort/speed panel, a command dock and a command menu. Send paths (field submit, voice edit
 * sheet, send button) go through submitPrompt, which splits the trimmed draft with CommandSplitter
 * and hands the message, command and chosen effort to WorkflowController.submit. The ComposerBar
 * object builds the filtered command menu and effort controls. Whether the speed controls are open
 * is shared through AppSettings and flipped by ComposerBar.handleSubmit.
 */
package com.bravitro.engine.client.screens

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.animation.expandHorizontally
import androidx.compose.animation.shrinkHorizontally
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.WindowInsetsSides
import androidx.compose.foundation.layout.calculateEndPadding
import androidx.compose.foundation.layout.calculateStartPadding
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.ime
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.only
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.tappableElement
import androidx.compose.foundation.layout.union
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material.icons.outlined.Mic
import androidx.compose.material.icons.outlined.Stop
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.IconButtonDefaults
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.isShiftPressed
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.collapse
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.expand
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.setPaneTitle
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.bravitro.engine.api.command.CommandDto
import com.bravitro.engine.api.command.CommandType
import com.bravitro.engine.api.workflow.EffortLevel
import com.bravitro.engine.api.workflow.WorkflowModifiers
import com.bravitro.engine.api.workflow.WorkflowReleasePolicy
import com.bravitro.engine.client.LocalColorScheme
import com.bravitro.engine.client.LocalComposerDimensions
import com.bravitro.engine.client.LocalLayoutDimens
import com.bravitro.engine.client.LocalSpacing
import com.bravitro.engine.client.LocalStringResolver
import com.bravitro.engine.client.LocalWorkflowReleaseFlags
import com.bravitro.engine.client.UiKeys
import com.bravitro.engine.client.audio.ComposerCallbacks
import com.bravitro.engine.client.audio.ComposerEvents
import com.bravitro.engine.client.components.menu.CommandSelector
import com.bravitro.engine.client.designsystem.atoms.CursorModifiers
import com.bravitro.engine.client.speech.SpeechTranscriber
import com.bravitro.engine.client.speech.acceptDictation
import com.bravitro.engine.client.speech.startDictation
import com.bravitro.engine.client.strings.StringResolver
import com.bravitro.engine.client.strings.UiString
import com.bravitro.engine.client.text.TextResolver
import com.bravitro.engine.client.theme.AppSettings
import com.bravitro.engine.client.theme.Breakpoints
import com.bravitro.engine.client.theme.Dimens
import com.bravitro.engine.client.theme.Dimens2
import com.bravitro.engine.client.theme.commandIcon
import com.bravitro.engine.client.theme.genericIcon
import com.bravitro.engine.client.theme.listenIcon
import com.bravitro.engine.client.ui.PopoverDimens
import com.bravitro.engine.client.ui.PopoverMenu
import com.bravitro.engine.client.ui.cards.CardRenderer
import com.bravitro.engine.client.notice2.Alert
import com.bravitro.engine.client.ui.notices.CardPlacement
import com.bravitro.engine.client.ui.notices.Notice
import com.bravitro.engine.client.notice2.NoticeLevel
import dev.chrisbanes.haze.HazeState
import kotlin.math.max
import kotlin.math.min

/**
 * Six built-in commands turned into CommandDto entries with isBuiltIn set. CommandMenu shows them,
 * through ComposerBar.composerCommands, only when the session has no workflow commands of its own.
 */
private val composerCommands = listOf(
    CommandType.AddKnowledge,
    CommandType.AddConstraint,
    CommandType.AddObjective,
    CommandType.SetFocus,
    CommandType.AskForHelp,
    CommandType.AcceptSuggestedNextStep
).map { CommandDto(type = it.key, label = it.label, isBuiltIn = true) }

/**
 * CommandMenu removes these names, through PROMPT_BAR_LIMITED_COMMANDS, whenever the host is not
 * in advanced mode. In advanced mode they stay.
 */
private val allowedKeys = setOf(
    CommandType.ClarifyRequirements.key, "review"
)

/**
 * These names reach CommandMenu through COMPOSER_BAR_DENYLIST and are filtered out whatever the
 * host mode, session support or release flags.
 */
private val excludedCommandNames = setOf(
    CommandType.PauseWork.key,
    CommandType.StopGeneration.key,
    "resume"
)

private val baseHeight: Dp = 180.dp
/**
 * Exposed inside ComposerBar as MinHeight.
 */
private val minHeight: Dp = 96.dp
/**
 * Shared by outerShape and, less the border width, by cornerShape.
 */
private val cornerRadius: Dp = 32.dp
private val borderWidth: Dp = 4.dp
private val outerShape = RoundedCornerShape(cornerRadius)
/**
 * 32dp minus 4dp gives 28dp. A surface inset by borderWidth inside outerShape keeps corners
 * concentric with the outer curve.
 */
private val cornerShape = RoundedCornerShape(cornerRadius - borderWidth)
/**
 * Kept as a plain float and turned into 12.dp by ComposerBar.barHorizontalPadding.
 */
private const val contentSpacing = 12f
private const val halfScale = 0.5f
/**
 * Upper bound for how much of the navigation-bar inset composerFootInsets lets through.
 */
private val bottomInsetLimit: Dp = 16.dp

/**
 * Read from LocalSpacing during composition. renderEffortControls uses it as both the start and
 * end padding of the effort row.
 */
@Composable
private fun composerColumnInset(): Dp = with(LocalSpacing.current) { columnInset }

// Half of the width left beside the content, never negative.
private fun sideGutter(availableWidth: Dp): Dp =
    ((availableWidth - Dimens2.maxContentWidth) / 2).coerceAtLeast(0.dp)

/**
 * Wraps the alert in a warning-level Notice placed in the feed, with a fixed id. The 8dp bottom
 * padding separates it from whatever the column draws next.
 */
@Composable
private fun ComposerWarning(alert: Alert, modifier: Modifier = Modifier) = CardRenderer.render(
    element = Notice(
        id = "composer.warning",
        level = NoticeLevel.Warning,
        message = alert,
        cardPlacement = CardPlacement.InFeed,
    ),
    modifier = modifier.padding(bottom = 8.dp)
)

/**
 * Placeholder text that steps its font size down until it fits the field's inner width in maxLines
 * lines. It ellipsizes once the 12sp floor is reached.
 */
@Composable
private fun ComposerHint(text: String, fieldWidthPx: Int, maxLines: Int) {
    val textStyle = MaterialTheme.typography.bodyLarge
    val measurer = rememberTextMeasurer()
    val layoutDirection = LocalLayoutDirection.current
    // Padding of an outlined field without a label. Subtracting it leaves the width the hint text
    // actually gets.
    val contentPadding = OutlinedTextFieldDefaults.contentPaddingWithoutLabel()
    val density = LocalDensity.current

    // The inner width is the field width minus both horizontal content paddings, in pixels. With a
    // 300px field and paddings that total 64px, the text is measured against 236px. Before the
    // field is measured the width is 0, so the result is zero or negative.
    val widthPx = fieldWidthPx - with(density) {
        (
            contentPadding.calculateStartPadding(layoutDirection)
                    + contentPadding.calculateEndPadding(layoutDirection)
        ).roundToPx()
    }

    // Only recomputed when the text, line count, style or width changes. Candidates start at the
    // style's size and drop by 0.5sp while they stay at or above 12sp. From 16sp that tries 16,
    // 15.5, … 12 and keeps the first size whose measurement does not overflow. If none fits, it
    // falls back to 12sp. A non-positive width skips measuring and keeps the style's own size.
    val fontSize = remember(text, maxLines, textStyle, widthPx) {
        if (widthPx > 0) generateSequence(textStyle.fontSize) { shrinkFontSize(it) }
            .takeWhile { isLargeText(it) }
            .firstOrNull { fontSize ->
                !measurer.measure(
                        text = text,
                        style = textStyle.copy(fontSize = fontSize),
                        softWrap = maxLines > 1,
                        maxLines = maxLines,
                        constraints = Constraints(maxWidth = widthPx)
                    )
                    .hasVisualOverflow
            } ?: 12.sp
        else textStyle.fontSize
    }

    // The explicit fontSize overrides the one in style. Ellipsis still trims text that overflows
    // even at 12sp. Single-line hints are not wrapped, matching how they were measured.
    Text(
        text = text,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        fontSize = fontSize,
        overflow = TextOverflow.Ellipsis,
        softWrap = maxLines > 1,
        maxLines = maxLines,
        style = textStyle,
    )
}

/**
 * The bottom inset is the larger of the tappable-element inset and the navigation-bar inset capped
 * at bottomInsetLimit. For example, a tappable inset of 0 and a navigation bar of 48px at a
 * density where 16dp is 32px gives 32px. A tappable inset of 96px gives 96px.
 */
@Composable
private fun composerFootInsets(): WindowInsets {
    val density = LocalDensity.current
    val stableBottomInset = WindowInsets.tappableElement.getBottom(density)
    val navBarInset = WindowInsets.navigationBars.getBottom(density)
    return WindowInsets(bottom = max(stableBottomInset, min(navBarInset, with(density) { bottomInsetLimit.roundToPx() })))
}

/**
 * Composes the whole composer for one session. It reads drafts and flags from its parameters and
 * sends every user action back to component or to the callbacks it was given.
 */
@Composable
fun ComposerBar(
    component: WorkflowController,
    state: SessionDetailUiState,
    promptText: String,
    isSending: Boolean,
    selectedCommand: String,
    selectedEffort: EffortLevel?,
    interaction: ComposerPanelState,
    chromeGlass: HazeState?,
    transcriber: SpeechTranscriber,
    listening: Boolean,
    voiceLevel: Float,
    voiceStatus: String,
    composerFieldFocus: FocusRequester,
    commandsExpanded: Boolean,
    onCommandsExpandedChange: (Boolean) -> Unit,
    lockedSpeed: SpeedPreset?,
    onLockedSpeedChange: (SpeedPreset?) -> Unit,
    onSpeedControlsOpening: () -> Unit,
    onStopRequested: () -> Unit,
    onReadAloud: () -> Unit,
    onOpenFiles: (() -> Unit)?,
    modifier: Modifier = Modifier,
    answering: AnsweringState? = null,
) {
    // One audio state object is shared by the field and the actions row, so both see the same
    // listening status.
    val audio = component.audioState()
    // The union takes the larger value on each side. When the keyboard is up its inset sets the
    // bottom padding; otherwise the capped foot inset does. Horizontal navigation-bar insets keep
    // the card clear of side bars in landscape. Content is aligned bottom-center so the card sits
    // at the foot of the available space.
    BoxWithConstraints(
        modifier =
            modifier.fillMaxWidth()
                .windowInsetsPadding(
                    WindowInsets.ime.union(composerFootInsets()).union(
                        WindowInsets.navigationBars.only(WindowInsetsSides.Horizontal),
                    ),
                )
                .padding(
                    start = LocalLayoutDimens.current.sidePadding,
                    end = LocalLayoutDimens.current.sidePadding,
                    bottom = LocalLayoutDimens.current.bottomPadding,
                ),
        contentAlignment = Alignment.BottomCenter,
    ) {
        val keyboard = LocalSoftwareKeyboardController.current
        val resolver = LocalModelResolver.current
        val focusManager = androidx.compose.ui.platform.LocalFocusManager.current
        // The speed button opens and closes the composer's speed controls (ComposerBar.handleSubmit).
        val speedControlsOpen = AppSettings.speedControlsOpenFlow.collectAsState()
        // Index of the first chip that has an inferred value. It is null when there are no chips
        // or none is inferred, and then the chip row is left out.
        val activeIndex = (0 until state.chipCount).firstOrNull { index -> state.getInferredAt(index) != null }
        // The measured height of the footer actions row the warning card must clear.
        var actionsHeightPx by remember { mutableStateOf(0) }
        // Used to turn the measured pixel height of the actions row into Dp for the warning.
        val density = LocalDensity.current
        // The card is at most 600dp wide. The haze state, when not null, lets the glass blur the
        // content behind it. Because the outer windowInsetsPadding consumes the IME inset, this
        // imePadding only adds any IME inset left unconsumed.
        com.bravitro.engine.client.primitives.GlassCard(
            modifier = Modifier.fillMaxWidth().widthIn(max = 600.dp).imePadding(),
            cornerRadius = 24.dp,
            glassCard = true,
            haze = chromeGlass,
        ) {
            // Children are stacked top to bottom in the order written, so the editor keeps its
            // place while the parts above it appear and disappear.
            Column {
                // actionsHeightPx is 0 until the actions row below reports its first size. Until
                // then the reserved height is 0dp.
                ComposerWarning(
                    reserveHeight = density.run { actionsHeightPx.toDp() },
                )

                // The palette is not drawn once a command is selected, nor while answering a
                // model question: it exists to help the user pick a command.
                val warningIntervening =
                    commandPaletteOpen(
                        promptText = promptText,
                        selectedCommand = selectedCommand,
                    ) && answering == null
                // The clock warning is shown under exactly the same condition as the palette, so
                // it is never drawn while a model question is being answered.
                if (warningIntervening) {
                    SessionClockWarning(
                        promptText = promptText,
                    )
                }

                // The answering banner and the command chip are mutually exclusive; only what sits
                // above the editor changes, the editor itself stays the same.
                if (answering != null && selectedCommand.isBlank()) {
                    // This branch needs both an active question and no selected command. With a
                    // command selected, the else-if branch may show chips even while answering.
                    AnswerWithBar(
                        answering = answering,
                        voiceHost = component,
                        entryMode = state.entryMode,
                    )
                } else if (activeIndex != null) {
                    // Labels, icons and descriptions are passed as lambdas, so the row asks for
                    // each chip on demand. An unknown command gives a null icon and a null
                    // description.
                    com.bravitro.engine.client.primitives.ChipRow (
                        chipCount = state.chipCount,
                        getInferredAt = { index -> state.getInferredAt(index) },
                        resolveLabel = { label -> resolveLabel(state, resolver, label) },
                        iconForLabel = { label -> findCommand(state, label)?.icon },
                        descriptionForLabel = { label -> findCommand(state, label)?.labelKey() },
                    )
                }

                // The flag lives only while this composer is in composition, so the voice edit
                // sheet starts closed after the composer is recreated.
                var sheetVisible by remember { mutableStateOf(false) }
                // Every edit goes straight to the controller as the new draft. The field is
                // disabled while a send is running or once the session has finished.
                ComposerField(
                    value = promptText,
                    onValueChange = { component.onPromptDraftChanged(it) },
                    focusRequester = composerFieldFocus,
                    enabled = !isSending && !state.isSessionFinished,
                    placeholder =
                        when {
                            // The first matching case wins. An open question beats a selected
                            // command, which beats a finished session. For example, a finished
                            // session with a selected command still shows "Add details for …".
                            answering != null -> "Type or dictate an answer…"
                            // Once a command is selected the field only carries the prompt
                            // that command runs on.
                            selectedCommand.isNotBlank() ->
                                "Add details for ${resolveLabel(state, resolver, selectedCommand)}…"
                            // Only reached when there is no question and no selected command.
                            state.isSessionFinished -> "Session finished"
                            else -> resolver.resolve(UiString.COMPOSER_PLACEHOLDER)
                        },
                    minHeight = 48.dp,
                    maxHeight = 160.dp,
                    onFocus = { keyboard?.show() },
                    onSubmit = { text ->
                        submitPrompt(
                            isSending = isSending,
                            answering = answering,
                            controller = keyboard,
                            selectedCommand = selectedCommand,
                            onLockedSpeedChange = onLockedSpeedChange,
                            host = component,
                            level = selectedEffort,
                            promptText = text,
                        )
                    },
                    audio = audio,
                    onVoiceEdit = { sheetVisible = true },
                )
                // On send, the sheet closes first and then submits the current promptText through
                // the same guards as the other send paths.
                if (sheetVisible) {
                    com.bravitro.engine.client.primitives.VoiceEditSheet (
                        onDismiss = { sheetVisible = false },
                        onSend = {
                            sheetVisible = false
                            submitPrompt(
                                isSending = isSending,
                                answering = answering,
                                controller = keyboard,
                                selectedCommand = selectedCommand,
                                onLockedSpeedChange = onLockedSpeedChange,
                                host = component,
                                level = selectedEffort,
                                promptText = promptText,
                            )
                        },
                    )
                }

                // canSend needs a non-blank draft, a session that is not finished and no process
                // exit code. canStop drops only the draft condition. Because onSizeChanged comes
                // before padding in the chain, the measured height includes the 8dp top and bottom
                // padding.
                ActionsRow(
                    audio = audio,
                    isSending = isSending,
                    commandsExpanded = commandsExpanded,
                    onCommandsExpanded = onCommandsExpandedChange,
                    selectedEffort = selectedEffort,
                    lockedSpeed = lockedSpeed,
                    onLockedSpeedChange = onLockedSpeedChange,
                    canSend =
                        promptText.isNotEmpty() &&
                            promptText.isNotBlank() &&
                            !state.isSessionFinished &&
                            state.processExitCode == null,
                    canStop = state.processExitCode == null && !state.isSessionFinished,
                    onStop = onStopRequested,
                    onSpeedOpening = { ComposerBar.handleSubmit(isSending, keyboard, focusManager, onSpeedControlsOpening, speedControlsOpen) },
                    onReadAloud = onReadAloud,
                    onSend = {
                        submitPrompt(
                            isSending = isSending,
                            answering = answering,
                            controller = keyboard,
                            selectedCommand = selectedCommand,
                            onLockedSpeedChange = onLockedSpeedChange,
                            host = component,
                            level = selectedEffort,
                            promptText = promptText,
                        )
                    },
                    onOpenFiles = onOpenFiles,
                    modifier =
                        Modifier
                            .onSizeChanged { actionsHeightPx = it.height }
                            .padding(horizontal = 12.dp, vertical = 8.dp),
                )
                // Visibility follows the shared AppSettings flag that handleSubmit flips.
                // renderEffortControls is an extension on AnimatedVisibilityScope inside
                // ComposerBar, hence the with block. Passing true selects the compact top padding,
                // and a null choice reaches onLockedSpeedChange as null.
                androidx.compose.animation.AnimatedVisibility(visible = speedControlsOpen.value) {
                    with(ComposerBar) {
                        renderEffortControls(
                            component, state, true, resolver.resolve(UiString.EFFORT_PICKER_TITLE), offeredSpeeds(), selectedEffort,
                            lockedSpeed, { onLockedSpeedChange(it?.let(::SpeedAttempt)) },
                        )
                    }
                }

                // The dock grows in and shrinks out horizontally. Whether it shows depends only on
                // the listening flag and whether commands are expanded.
                androidx.compose.animation.AnimatedVisibility(
                    visible = showCommandDock(audio.isListening, commandsExpanded),
                    enter = expandHorizontally(),
                    exit = shrinkHorizontally(),
                ) {
                    // The dock works with the transcriber directly. Ending a capture stops it
                    // first and then lets acceptDictation decide whether to commit the text as the
                    // draft or send it.
                    CommandAffordances(
                        onCommandsExpanded = onCommandsExpandedChange,
                        transcriber = transcriber,
                        listening = listening,
                        voiceLevel = voiceLevel,
                        voiceStatus = voiceStatus,
                        hasDraft = promptText.isNotEmpty(),
                        // In answering mode the dictated text goes to the answer instead of
                        // the slash-command draft.
                        onEndVoiceCapture = { action ->
                            transcriber.stop()
                            acceptDictation(
                                action = action,
                                prompt = promptText,
                                currentTitle = component::getTitle,
                                commitDraft = component::onPromptDraftChanged,
                                send = send@{ text ->
                                    if (isSending) return@send
                                    // This path answers whenever a question is active, without
                                    // submitPrompt's leading-slash check. It does not trim or
                                    // blank-check the dictated text and does not reset the locked
                                    // speed.
                                    if (answering != null) {
                                        keyboard?.hide()
                                        answering.onSubmit()
                                    } else {
                                        // The dictated text and the selected command are split
                                        // into the message and the command that are submitted with
                                        // the chosen effort.
                                        val (messageText, command) = CommandSplitter.split(text, selectedCommand)
                                        component.submit(messageText, command, WorkflowModifiers(selectedEffort), true)
                                    }
                                },
                            )
                        },
                        onOpenCommandPicker = {
                            component.openCommandPicker(commandPrefix = selectedCommand)
                            onCommandsExpandedChange(true)
                        },
                        openCommandPicker =
                            if (answering != null) {
                                // While answering, the unprefixed picker entry is withheld, so
                                // only the prefixed onOpenCommandPicker remains.
                                null
                            } else {
                                // onOpenCommandPicker seeds from the visible command; this one
                                // opens the picker without a prefix.
                                {
                                    // The picker opens with no prefix, then the dock is marked
                                    // expanded so it stays visible.
                                    component.openCommandPicker()
                                    onCommandsExpandedChange(true)
                                }
                            },
                    )
                }
                // The dock's command picker opens the command menu; a command picked there goes into the draft.
                val commandMenuOpen by component.commandMenuOpen.collectAsState()
                // CommandMenu is an extension on FlowRowScope, so it needs a FlowRow as its
                // receiver. The same collected value is passed as both the visibility and the
                // popover-open flag, and closing writes false back to component.commandMenuOpen.
                // The listenable text is empty, so buildBarContent leaves out the Listen row.
                androidx.compose.foundation.layout.FlowRow {
                    with(ComposerBar) {
                        CommandMenu(
                            commandMenuOpen, state, selectedCommand, component, commandMenuOpen, { component.commandMenuOpen.value = it },
                            keyboard, focusManager, AudioActionHandler {}, "", onReadAloud,
                        )
                    }
                }
            }
        }
    }
}

/** Looks up the definition for a command by name, with or without its leading slash. */
private fun findCommand(
    details: SessionDetailUiState,
    commandName: String,
): CommandDefinition? =
    IconResolver.definitionFor(
        details.commands
            .firstOrNull { it.name == commandName.removePrefix("/") }
            ?.displayName
            ?: commandName,
    )

/** Human-readable label for a command: its resolved label when known, else its capitalized display name. */
private fun resolveLabel(
    details: SessionDetailUiState,
    resolver: TextResolver,
    commandName: String,
): String =
    findCommand(details, commandName)?.let { resolver.resolve(it.labelKey()) }
        ?: (
            details.commands
                .firstOrNull { it.name == commandName }
                ?.displayName
                ?: commandName
        )
            .removePrefix("/")
            .replaceFirstChar { it.uppercase() }

/**
 * Reading .value during composition subscribes the caller to later changes. Reading it inside a
 * callback only takes the current value.
 */
private fun getFlag(state: State<Boolean>) =
    state.value

private fun isFlagSet(state: State<Boolean>) = state.value

/**
 * Read and write helpers for a Dp state. Writing from composition or a callback schedules
 * recomposition of its readers.
 */
private fun getDp(state: MutableState<Dp>): Dp =
    state.value

private fun setDp(state: MutableState<Dp>, dp: Dp) {
    state.value = dp
}

private fun getToggle(state: MutableState<Boolean>) =
    state.value

private fun setToggle(state: MutableState<Boolean>, enabled: Boolean) {
    state.value = enabled
}

/**
 * Plain read of an Int state, with no default and no bounds applied.
 */
private fun getCount(state: MutableState<Int>) =
    state.value

private fun setCount(state: MutableState<Int>, count: Int) {
    state.value = count
}

private fun getText(state: State<String>) =
    state.value

/**
 * Returns the last stored size, which is whatever the state was created with until storeSize or
 * setSize first writes it.
 */
private fun getSize(state: MutableState<IntSize>): IntSize =
    state.value

private fun setSize(state: MutableState<IntSize>, size: IntSize) {
    state.value = size
}

private fun getIndex(state: MutableState<Int>) =
    state.value

private fun setIndex(state: MutableState<Int>, index: Int) {
    state.value = index
}

private fun isActive(state: State<Boolean>) =
    state.value

/**
 * Connects the transcriber to the controller. The title is fetched lazily on each callback, drafts
 * are committed as prompt edits, errors carry the transcriber along, and notices go to
 * onSpeechNotice. ownVoiceCommands is false unless the caller asks for it.
 */
private fun bindSpeech(host: WorkflowController, handler: SpeechTranscriber, enabled: Boolean = false) {
    val callbackHost = host
    // Runs before startDictation, so the host is prepared before any of the callbacks wired below
    // can fire.
    callbackHost.prepareDictation()
    handler.startDictation(
        currentTitle = { callbackHost.getTitle() },
        commitDraft = callbackHost::onPromptDraftChanged,
        reportError = { message, error, fatal -> callbackHost.reportError(handler, message, error, fatal) },
        notify = callbackHost::onSpeechNotice,
        ownVoiceCommands = enabled,
    )
}

// Steps a font size down by half a point.
private fun shrinkFontSize(unit: TextUnit) = (unit.value - 0.5f).sp

/**
 * The 12sp floor is inclusive. ComposerHint still tries 12sp but stops before 11.5sp.
 */
private fun isLargeText(unit: TextUnit) =
    (unit.value >= 12f)

/**
 * Only delegates to setSize, so every size write goes through one place.
 */
private fun storeSize(
    state: MutableState<IntSize>,
    size: IntSize,
) {
    setSize(state, size)
}

/**
 * Shared send logic for the field, the voice sheet and the send button. It either answers the open
 * question or submits a message with an optional command.
 */
private fun submitPrompt(
    isSending: Boolean,
    answering: AnsweringState?,
    controller: SoftwareKeyboardController?,
    selectedCommand: String,
    onLockedSpeedChange: (SpeedPreset?) -> Unit,
    host: WorkflowController,
    level: EffortLevel?,
    promptText: String,
) {
    // A send already in progress turns later taps and Enter presses into no-ops, so a draft is not
    // submitted twice.
    if (isSending) return
    // Surrounding whitespace is dropped first, so "  hi \n" is sent as "hi" and a whitespace-only
    // draft is discarded by the next check.
    val text = promptText.trim()
    if (text.isBlank()) return
    // A leading slash escapes answering mode. While a question is open, "/review now" goes down
    // the command path and plain text answers the question.
    if (answering != null && !text.startsWith("/")) {
        controller?.hide()
        answering.onSubmit()
    } else {
        // The selected command is combined with the text here. The split result, not the raw
        // draft, becomes the submitted message and command.
        val (messageText, command) = CommandSplitter.split(text, selectedCommand)
        // Dismiss the keyboard before dispatching.
        controller?.hide()
        // The locked speed is cleared on every command-path send, so the next send starts without
        // a lock. The answering path keeps it.
        onLockedSpeedChange(null)
        // The effort level, possibly null, is wrapped in WorkflowModifiers for this single
        // submission.
        host.submit(
            messageText,
            command,
            WorkflowModifiers(level),
            true,
        )
    }
}

/**
 * Forwards the value unchanged. Any filtering belongs in the callback.
 */
private fun notifyChange(
    onChange: (String) -> Unit,
    value: String,
) {
    onChange(value)
}

/**
 * Thin wrappers, so start and stop go through the transcriber's own methods without extra state.
 */
private fun startVoice(handler: SpeechTranscriber) = handler.start()

private fun stopVoice(handler: SpeechTranscriber) = handler.stop()

/**
 * The row along the bottom of the composer: the effort toggle with its slim effort slider, the
 * microphone when voice input is available, and then either the abort button (a running session
 * with no draft and no continue control) or the send button.
 */
@Composable
private fun SessionControlsRow(
    toggleVisible: Boolean,
    level: EffortLevel?,
    expanded: Boolean,
    dismissKeyboardOnToggle: Boolean,
    keyboardController: SoftwareKeyboardController?,
    focusManager: FocusManager,
    imeVisible: State<Boolean>,
    onToggleEffort: () -> Unit,
    toggleEnabled: Boolean,
    voiceInput: ComposerCallbacks,
    permissions: ComposerEvents,
    messages: MessageHost,
    session: ComposerSession,
    text: String,
    continueControl: ContinueControl?,
    locked: Boolean,
    onAbort: () -> Unit,
    onSend: () -> Unit,
    effortLevels: List<EffortLevel>,
    micHeld: State<Boolean>,
    modifier: Modifier,
) {
    // The children are laid out left to right in code order: the effort toggle, the microphone,
    // then exactly one of abort or send.
    Row(
        modifier = modifier,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Resolved once per composition and captured by the click handlers below.
        val strings = LocalStringResolver.current
        if (toggleVisible) {
            // shownSpeed may map the level to null, in which case the label falls back to the
            // automatic effort text.
            val displayLevel = shownSpeed(level)
            val levelLabel = displayLevel?.let { levelDescription(it, strings) }
                ?: strings.resolve(UiString.EFFORT_AUTO)
            // The label names the action a tap performs. With the controls expanded it says hide.
            val toggleLabel = strings.resolve(
                if (expanded) UiString.EFFORT_CONTROLS_HIDE else UiString.EFFORT_CONTROLS_SHOW,
            )
            // announces the toggle's action together with the current effort level
            val toggleDescription = strings.resolve(UiString.A11Y_LABEL_WITH_VALUE, toggleLabel, levelLabel)
            // The keyboard is hidden and focus cleared only when the caller asks for it and the
            // IME is currently visible. The effort panel is toggled in every case. Click and
            // accessibility actions share this lambda.
            val onToggle = {
                if (dismissKeyboardOnToggle && imeVisible.value) {
                    keyboardController?.hide()
                    focusManager.clearFocus()
                }
                onToggleEffort()
            }
            // A size from Dimens and a stable test tag make the toggle findable in UI tests.
            // mergeDescendants is off, so the slider icon keeps its own semantics.
            IconButton(
                onClick = onToggle,
                modifier = Modifier
                    .size(Dimens.dec2)
                    .testTag("engine.session_detail.effort_toggle")
                    .semantics(mergeDescendants = false) {
                        // Replaces any description from the icon content with the combined
                        // action-and-level text.
                        contentDescription = toggleDescription
                        // the toggle's accessibility action follows the current disclosure state
                        if (expanded) {
                            // Only the action matching the current state is exposed, and returning
                            // true reports it as handled.
                            collapse {
                                onToggle()
                                true
                            }
                        } else {
                            expand {
                                onToggle()
                                true
                            }
                        }
                    },
                enabled = toggleEnabled,
            ) {
                // position of the shown level within the available levels, from 0 to 1
                val fraction = displayLevel
                    ?.let { effortLevels.indexOf(it) }
                    ?.takeIf { it >= 0 }
                    ?.let { it.toFloat() / effortLevels.lastIndex.coerceAtLeast(1) }
                // For levels [low, medium, high] with medium shown, the fraction is 1 / 2 = 0.5.
                // With a single level, lastIndex 0 is raised to 1, giving 0. A level missing from
                // the list, or no level at all, gives null.
                EffortSlider(fraction, effortLevels.size)
            }
        }
        // The microphone button is only composed when voice input reports itself available.
        if (voiceInput.voiceAvailable()) {
            // Resolved during composition and captured by the refusal handler, which runs later
            // outside composition.
            val micLabel = strings.resolve(UiString.VOICE_MIC_PERMISSION_NEEDED)
            // A tap first asks for microphone permission. A grant starts dictation. A refusal
            // shows a message whose action asks once more, and a second refusal does nothing
            // further. The button is disabled while micHeld is true.
            IconButton(
                onClick = {
                    permissions.requestMicPermission { granted ->
                        if (granted) {
                            startDictation(messages, voiceInput)
                        } else {
                            // on refusal, offer to ask for the permission once more
                            messages.show(micLabel, onAction = {
                                permissions.requestMicPermission { grantedOnRetry ->
                                    if (grantedOnRetry) {
                                        startDictation(messages, voiceInput)
                                    }
                                }
                            })
                        }
                    }
                },
                modifier = Modifier
                    .size(Dimens.dec2)
                    .testTag("engine.session_detail.mic"),
                enabled = !isActive(micHeld),
            ) {
                Icon(
                    imageVector = Icons.Outlined.Mic,
                    contentDescription = null,
                )
            }
        }
        // Abort replaces send only for a connected, unfinished session with a blank draft and no
        // continue control. Typing any non-blank character switches the slot back to send.
        val showAbort = ComposerStatus.isConnected(session) &&
            !ComposerStatus.isDone(session) &&
            text.isBlank() &&
            continueControl == null
        // The abort button and its hand cursor are disabled while any action is in flight.
        val actionIdle = session.actionInFlight == null
        // A locked composer or a blank draft disables send even though the button is still shown.
        val canSubmit = !locked && text.isNotBlank()
        when {
            showAbort -> {
                // The error color marks abort as destructive.
                val abortColors = IconButtonDefaults.iconButtonColors(
                    contentColor = MaterialTheme.colorScheme.error,
                )
                IconButton(
                    onClick = { onAbort() },
                    modifier = CursorModifiers.hoverHandCursor(
                        modifier = Modifier.size(Dimens.dec2),
                        enabled = actionIdle,
                    ).testTag("engine.session_detail.abort"),
                    enabled = actionIdle,
                    colors = abortColors,
                ) {
                    Icon(
                        imageVector = Icons.Outlined.Stop,
                        contentDescription = null,
                    )
                }
            }
            else -> {
                // color schemes with stripes use their own control colors for the send button;
                // the others use the theme primary
                val colorScheme = LocalColorScheme.current
                // The hasStripes flag picks between the scheme's own control container and content
                // colors and a plain primary-tinted icon.
                val sendColors = if (colorScheme.hasStripes) {
                    IconButtonDefaults.iconButtonColors(
                        containerColor = colorScheme.controlContainer,
                        contentColor = colorScheme.control,
                    )
                } else {
                    IconButtonDefaults.iconButtonColors(
                        contentColor = MaterialTheme.colorScheme.primary,
                    )
                }
                IconButton(
                    onClick = onSend,
                    modifier = CursorModifiers.hoverHandCursor(
                        modifier = Modifier.size(Dimens.dec2),
                        enabled = canSubmit,
                    ).testTag("engine.session_detail.prompt_send"),
                    enabled = canSubmit,
                    colors = sendColors,
                ) {
                    Icon(
                        imageVector = Icons.AutoMirrored.Filled.Send,
                        contentDescription = null,
                    )
                }
            }
        }
    }
}

// Row content of the composer bar: the action bar, the input field and the session controls,
// either stacked in a column or laid out side by side.
@Composable
private fun RowScope.composeBarRow(
    isStacked: Boolean,
    bottomPadding: Dp,
    density: Density,
    containerSizeState: MutableState<IntSize>,
    showActions: Boolean,
    host: WorkflowController,
    prompt: String,
    isEnabled: Boolean,
    keyboardController: SoftwareKeyboardController?,
    details: SessionDetailUiState,
    onActionClick: () -> Unit,
    minFieldHeight: Dp,
    onSubmitField: () -> Unit,
    focusRequester: FocusRequester,
    autoFocus: Boolean,
    isMultiline: Boolean,
    focusManager: FocusManager,
    fieldSizeState: MutableState<IntSize>,
    fieldWidthState: MutableState<Int>,
    fieldHeightState: MutableState<Int>,
    question: QuizQuestionState?,
    panelState: ComposerPanelState,
    effortPickerEnabled: Boolean,
    effortLevel: EffortLevel,
    isStreaming: Boolean,
    isSending: Boolean,
    canSendState: State<Boolean>,
    onStop: () -> Unit,
    modelMenuEnabled: Boolean,
    callbacks: ComposerCallbacks,
    events: ComposerEvents,
    onModelMenuClick: () -> Unit,
    modelOptions: List<*>,
    selectedModelState: State<String>
) {
    val dimens = LocalSpacing.current
    // The rise is the 1dp border plus either the send button size (stacked) or the bottom padding
    // (side by side), plus the gap.
    val actionBarRise = rowBorderWidth + (if (isStacked) dimens.composerSendButtonSize else bottomPadding) + Dimens2.gapSize
    val containerSize = containerSizeState.value
    // The container width in dp, capped at the compact breakpoint. It is 0 until
    // containerSizeState has been written with a measured size.
    val menuMaxWidth = with(density) { containerSize.width.toDp() }.coerceAtMost(Breakpoints.widthCompact)
    // The menu opens above the action bar, shifted up by the container height minus the bar's rise.
    val menuOffset = DpOffset(
        -rowBorderWidth,
        -(with(density) { containerSize.height.toDp() } - actionBarRise + dimens.spaceSmall)
    )

    // Each slot is a lambda taking a Modifier, so the same content can be placed with different
    // modifiers in either layout.
    val actionBar: @Composable (Modifier) -> Unit = { modifier ->
        ComposerActionBar(
            showActions, host, prompt, isEnabled, keyboardController, details, onActionClick,
            menuMaxWidth, menuOffset, modifier
        )
    }
    val inputField: @Composable (Modifier) -> Unit = { modifier ->
        ComposerInputField(
            host, minFieldHeight, isEnabled, prompt, onSubmitField, focusRequester, density,
            autoFocus, isMultiline, keyboardController, focusManager, fieldSizeState,
            fieldWidthState, fieldHeightState, question, details, panelState, isStacked, modifier
        )
    }
    val sessionControls: @Composable (Modifier) -> Unit = { modifier ->
        ComposerSessionControls(
            effortPickerEnabled, effortLevel, isStreaming, isSending, keyboardController, focusManager,
            canSendState, onStop, modelMenuEnabled, callbacks, events, host, details, prompt, question,
            isEnabled, onModelMenuClick, onSubmitField, modelOptions, selectedModelState, modifier
        )
    }

    // Stacked mode gives the column all the row's width. The field spans the full width above a
    // row that pushes the action bar and controls to opposite ends.
    if (isStacked) {
        Column(modifier = Modifier.weight(1f)) {
            inputField(Modifier.fillMaxWidth())
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                actionBar(Modifier)
                sessionControls(Modifier)
            }
        }
    } else {
        // Side by side, the action bar and controls share one modifier that aligns them to the
        // bottom with bottomPadding, and the field takes the remaining width through weight.
        val modifier = Modifier.align(Alignment.Bottom).padding(bottom = bottomPadding)
        actionBar(modifier)
        inputField(Modifier.weight(1f))
        sessionControls(modifier)
    }
}

/**
 * Used in both the rise and the horizontal menu offset, so the menu lines up with the row's
 * border.
 */
private val rowBorderWidth: Dp = 1.dp

/**
 * Groups the command menu, effort controls, input field and speed toggle helpers. It is internal,
 * so callers outside this module cannot reach it.
 */
internal object ComposerBar {
    /** Accessibility label combining a base label with the resolved label of [value]. */

    private fun setLabelSemantics(
        resolver: StringResolver,
        base: String,
        value: String,
        details: SessionDetails?,
        properties: SemanticsPropertyReceiver,
    ) {
        // Writes one content description that joins the base label and the value's resolved label
        // through the A11Y_LABEL_WITH_VALUE template.
        properties.contentDescription = resolver.resolve(UiString.A11Y_LABEL_WITH_VALUE, base, resolveLabel(details, resolver, value))
    }

    /**
     * Alias of the file-level minHeight, so the object's code can use it under this name.
     */
    private val MinHeight: Dp = minHeight

    /**
     * Toggle a composer submenu. Opening it hides the software keyboard and clears focus.
     */

    private fun toggleAndDismissKeyboard(
        current: Boolean,
        onChange: (Boolean) -> Unit,
        softwareKeyboardController: SoftwareKeyboardController?,
        focusManager: FocusManager,
    ) {
        // The new state is reported first. The keyboard and focus are only touched when the
        // submenu is opening, so closing leaves focus as it was.
        val next = !current
        onChange(next)
        // Opening a submenu dismisses the keyboard and drops focus from the composer.
        if (next) {
            softwareKeyboardController?.hide()
            focusManager.clearFocus()
        }
    }

    /**
     * Icon for a command: the definition's own glyph, falling back to the generic icon when there
     * is no definition or it has no icon.
     */

    @Composable
    private fun drawBarIcon(definition: CommandDefinition?) {
        // Fixed at 18dp and tinted with the surrounding content color, so it matches the
        // selector's text color.
        Icon(
            imageVector = definition?.icon ?: Icons.Outlined.genericIcon(),
            contentDescription = null,
            modifier = Modifier.size(18.dp),
            tint = LocalContentColor.current,
        )
    }

    /**
     * Reporting false is the only close step, so the owner of the open flag decides what happens
     * next.
     */
    private fun closeMenu(onMenuOpenChange: (Boolean) -> Unit) {
        onMenuOpenChange(false)
    }

    /**
     * A menu row both dismisses the menu and performs its action.
     */

    private fun closeMenuAndRun(onMenuOpenChange: (Boolean) -> Unit, action: () -> Unit) {
        // The menu is reported closed before the action runs, so an action that opens another
        // surface is not covered by the menu.
        onMenuOpenChange(false)
        action()
    }

    private fun closeMenuAndSelect(
        onMenuOpenChange: (Boolean) -> Unit,
        host: WorkflowController,
        command: String,
    ) {
        // The selected command name is handed to submit as the only argument, right after the menu
        // closes.
        onMenuOpenChange(false)
        host.submit(command)
    }

    /**
     * The menu's children: the Listen action (only when an audio handler is present and there is
     * text to read), then one row per hosted command, plus `draw` when the host supports it, each
     * with its icon and label.
     */

    @Composable
    private fun buildBarContent(
        audioActionHandler: AudioActionHandler?,
        listenableText: String,
        onMenuOpenChange: (Boolean) -> Unit,
        onListen: () -> Unit,
        commands: List<CommandDto>,
        host: WorkflowController,
        currentInput: String,
        details: SessionDetails?,
        resolver: StringResolver,
        scope: ColumnScope,
    ) {
        // Listen — only with an audio handler and only when there is text worth reading.
        if (audioActionHandler != null && listenableText.isNotBlank()) {
            // Selecting Listen closes the menu and then calls onListen.
            IconResolver.render(
                LocalStringResolver.current.resolve(UiString.LISTEN_TITLE),
                null,
                Icons.Outlined.listenIcon(),
                { closeMenuAndRun(onMenuOpenChange, onListen) },
                Modifier.testTag("engine.audio.listen.open"),
            )
        }
        // The hosted commands, followed by the `draw` pseudo-command when the host supports it.
        (commands.map { it.name } + listOfNotNull(if (host.canDraw) "draw" else null)).forEach { name ->
            val definition = findCommand(details, name)
            val label = resolveLabel(details, resolver, name)
            // Without a definition icon the generic command icon is used. A row is marked selected
            // when it equals the current input ignoring one leading slash, so "/review" matches
            // "review".
            IconResolver.render(
                label,
                null,
                definition?.icon ?: Icons.Outlined.commandIcon(),
                { closeMenuAndSelect(onMenuOpenChange, host, name) },
                Modifier.testTag(UiKeys.commandOptionKey(name)),
                selected = name.removePrefix("/") == currentInput.removePrefix("/"),
            )
        }
    }


    /**
     * Commands offered in the command menu when the session has no workflow
     * commands of its own.
     */
    private val composerCommands: List<CommandDto> = com.bravitro.engine.client.screens.composerCommands

    /** Command names hidden from the menu unless the host is in advanced mode. */
    private val PROMPT_BAR_LIMITED_COMMANDS: Set<String> = allowedKeys

    /** Command names never offered in the composer bar menu. */
    private val COMPOSER_BAR_DENYLIST: Set<String> = excludedCommandNames

    /**
     * Converts the float spacing into 12dp.
     */
    private val barHorizontalPadding: Dp = contentSpacing.dp

    /** Top padding of the effort controls when no compact inset applies. */
    private val effortControlsTopPadding: Dp = borderWidth

    /**
     * Menu item spacing kept as a raw float value.
     */
    private const val MENU_ITEM_SPACING = 12.0f

    /**
     * Builds the command selector and its popover. The visible commands come from filtering the
     * session's workflow commands in a fixed order.
     */
    @Composable
    internal fun FlowRowScope.CommandMenu(
        isMenuVisible: Boolean,
        session: SessionDetails,
        selectedCommand: String,
        host: WorkflowController,
        isPopoverOpen: Boolean,
        onPopoverOpenChange: (Boolean) -> Unit,
        soft: SoftwareKeyboardController?,
        focus: FocusManager,
        audioPlayer: AudioActionHandler,
        searchQuery: String,
        onManageCommands: () -> Unit,
    ) {
        // Nothing is composed while the menu is hidden, so none of the filtering below runs then.
        if (isMenuVisible) {
            val strings = LocalStringResolver.current
            val releaseFlags = LocalWorkflowReleaseFlags.current
            // Workflow commands are sorted by priority. An empty result falls back to the six
            // built-ins before any later filter, so the built-ins pass through the mode, support,
            // denylist and flag checks as well.
            val prefixed = session.commands
                .filter { it.isWorkflowCommand() }
                .sortedWith(CommandPriorityComparator())
                .ifEmpty { composerCommands }
            // Outside advanced mode, the names in PROMPT_BAR_LIMITED_COMMANDS are dropped. A
            // session whose only workflow command is one of them ends up with an empty menu.
            val checked = if (host.isAdvancedMode) {
                prefixed
            } else {
                prefixed.filter { it.name !in PROMPT_BAR_LIMITED_COMMANDS }
            }
            // Extended commands are dropped when the session cannot run them.
            val supported = if (!session.supportsExtendedCommands) {
                checked.filter { it.name !in extendedCommandNames }
            } else {
                checked
            }
            // A command is hidden only when its release flag is explicitly off.
            val composerBarMenuItems = supported
                .filter { it.name !in COMPOSER_BAR_DENYLIST }
                .filter { releaseFlags[WorkflowReleasePolicy.flagKey(it.name)] != false }

            // The release-flag lookup is keyed by WorkflowReleasePolicy.flagKey. A missing entry
            // (null) and true both keep the command; only false removes it.
            val chooseCommandLabel = strings.resolve(UiString.COMPOSER_CHOOSE_COMMAND)
            // When the selected command has no definition this is null, and drawBarIcon falls back
            // to the generic icon.
            val selectedGlyph = findCommand(session, selectedCommand)
            Box(
                modifier = Modifier.testTag("engine.session_detail.commands_menu"),
            ) {
                // The label shown on the selector is the resolved label of the selected command,
                // or its capitalized name.
                val selectorLabel = resolveLabel(session, strings, selectedCommand)
                // Screen readers hear the choose-command label combined with the current selection
                // rather than the bare selector text.
                val selectorModifier = Modifier
                    .testTag("engine.session_detail.command_selector")
                    .semantics {
                        setLabelSemantics(strings, chooseCommandLabel, selectedCommand, session, this)
                    }
                // Tapping the selector toggles the popover. Opening it also hides the keyboard and
                // clears focus.
                CommandSelector(
                    selectorLabel,
                    { toggleAndDismissKeyboard(isPopoverOpen, onPopoverOpenChange, soft, focus) },
                    { drawBarIcon(selectedGlyph) },
                    selectorModifier,
                )
                // Read in composition and handed to PopoverMenu as its container color.
                val popoverColor = MaterialTheme.colorScheme.surfaceContainerHigh
                val popoverModifier = Modifier
                    .widthIn(PopoverDimens.minWidth, PopoverDimens.maxWidth)
                    .testTag("engine.session_detail.commands_popover")
                    .popoverSurface()
                // The popover's open state is the caller's flag. A dismiss request, such as
                // tapping outside, only reports false. The content lambda passes its ColumnScope
                // receiver on to buildBarContent.
                PopoverMenu(
                    expanded = isPopoverOpen,
                    onDismissRequest = { closeMenu(onPopoverOpenChange) },
                    modifier = popoverModifier,
                    containerColor = popoverColor,
                    content = {
                        buildBarContent(
                            audioPlayer,
                            searchQuery,
                            onPopoverOpenChange,
                            onManageCommands,
                            composerBarMenuItems,
                            host,
                            selectedCommand,
                            session,
                            strings,
                            this,
                        )
                    },
                )
            }
        }
    }

    /**
     * Stores the measured height in [chatAiCmdLabel].
     */
    private fun onWidthMeasured(
        chatAiCmdLabel: MutableState<Int>,
        target: IntSize,
    ) {
        // Writes target.height, not the width, into the state through setIndex.
        setIndex(chatAiCmdLabel, target.height)
    }

    /**
     * Marks the node as a pane with the given title, which accessibility services can announce
     * when the pane appears.
     */
    private fun setPaneTitle(
        hasContent: String,
        item: SemanticsPropertyReceiver,
    ) {
        item.setPaneTitle(hasContent)
    }

    /**
     * Row of effort level controls for the session.
     */
    @Composable
    internal fun AnimatedVisibilityScope.renderEffortControls(
        target: WorkflowController,
        session: SessionDetails,
        promptBarEffortRowVisible: Boolean,
        promptBarEffortRowAccessibilityLabel: String,
        promptBarEffortLevelOptions: List<EffortLevel>,
        promptBarEffortSelectedLevel: EffortLevel?,
        promptBarSpeedChosen: SpeedAttempt?,
        promptBarSpeedOptions: (EffortLevel?) -> Unit,
    ) {
        // Remembering the function reference per target hands the picker the same callback across
        // recompositions until the controller changes.
        val hasPromptBar = remember(target) { target::selectEffortLevel }
        // The picker is docked only while the session waits for a prompt and is not generating.
        val abDocked = session.isAwaitingPrompt() && !session.isGenerating()
        // The row is padded by the column inset on both sides. Its top padding is the compact
        // inset when the row is flagged visible and borderWidth otherwise.
        EffortPickerLayout(
            promptBarEffortLevelOptions,
            promptBarEffortSelectedLevel,
            hasPromptBar,
            true,
            promptBarEffortRowAccessibilityLabel,
            Modifier
                .fillMaxWidth()
                .padding(
                    start = composerColumnInset(),
                    end = composerColumnInset(),
                    top = if (promptBarEffortRowVisible) {
                        LocalComposerDimensions.current.compactTopPadding
                    } else {
                        effortControlsTopPadding
                    },
                )
                .testTag("engine.session_detail.effort_controls")
                .semantics { setPaneTitle(promptBarEffortRowAccessibilityLabel, this) },
            promptBarSpeedChosen,
            promptBarSpeedOptions,
            abDocked,
        )
    }

    /**
     * Hides the keyboard and submits the trimmed text as a draw command.
     */
    private fun submitDrawCommand(
        selectedCommand: SoftwareKeyboardController?,
        item: WorkflowController,
        hasContent: String,
    ) {
        // The keyboard is hidden before the draw command runs with the trimmed text and default
        // modifiers.
        selectedCommand?.hide()
        item.runCommand(
            "draw",
            hasContent.trim(),
            WorkflowModifiers(),
            true,
        )
    }


    /**
     * Decides whether the action row gets a send callback; all layout is left to
     * ComposerActionRow.
     */
    @Composable
    private fun ActionBar(
        busy: Boolean,
        host: WorkflowController,
        text: String,
        transcribing: Boolean,
        controller: SoftwareKeyboardController?,
        state: SessionDetailUiState,
        onCustom: () -> Unit,
        buttonHeight: Dp,
        containerColor: Color,
        modifier: Modifier,
    ) {
        // Sending is only offered when idle, allowed by the host, the draft has
        // text and no transcription is running.
        val onSend: (() -> Unit)? = if (!busy && host.canSend() && text.isNotBlank() && !transcribing) {
            { submitDrawCommand(controller, host, text) }
        } else {
            // A null callback tells ComposerActionRow there is nothing to send.
            null
        }
        ComposerActionRow(host, state, onCustom, modifier, onSend, buttonHeight, containerColor)
    }

    /**
     * Chooses the hint text for the field and sizes it with ComposerHint.
     */
    @Composable
    private fun Placeholder(
        state: SessionDetailUiState?,
        panel: ComposerPanelState,
        question: QuizQuestionState?,
        busy: Boolean,
        compact: Boolean,
        availableWidthPx: MutableState<Int>,
    ) {
        // A quiz question shows its own answer prompt; otherwise the hint
        // follows the session's progress.
        val placeholder = when {
            // The first matching case wins. A question's own hint applies only when not busy, and
            // busy otherwise wins over every session state.
            question != null && !busy ->
                question.uiState.resolve(com.bravitro.engine.client.strings.UiString.COMPOSER_ANSWER_HINT)
            busy -> LocalStringResolver.current.resolve(
                com.bravitro.engine.client.strings.UiString.COMPOSER_STARTING
            )
            // A session that is working but not yet settled shows the working hint. A completed
            // panel invites a follow-up.
            ComposerStatus.isWorking(state) && !ComposerStatus.isSettled(state) ->
                LocalStringResolver.current.resolve(
                    com.bravitro.engine.client.strings.UiString.COMPOSER_WORKING
                )
            panel == ComposerPanelState.COMPLETE ->
                LocalStringResolver.current.resolve(
                    com.bravitro.engine.client.strings.UiString.COMPOSER_FOLLOW_UP
                )
            else -> LocalStringResolver.current.resolve(
                com.bravitro.engine.client.strings.UiString.COMPOSER_PLACEHOLDER
            )
        }
        // Compact layouts allow a two-line, wrapped hint; others allow one line. The width is 0
        // until the field is measured, and then ComposerHint keeps the default size.
        ComposerHint(placeholder, availableWidthPx.value, if (compact) 2 else 1)
    }

    /**
     * The prompt text field with Enter-to-send, size tracking for the hint, and a covering overlay
     * while speech is being transcribed.
     */
    @Composable
    private fun InputField(
        maxHeight: Dp,
        text: String,
        busy: Boolean,
        transcribing: Boolean,
        fewerLines: Boolean,
        focusRequester: FocusRequester,
        focusManager: androidx.compose.ui.focus.FocusManager,
        controller: androidx.compose.ui.platform.SoftwareKeyboardController?,
        host: WorkflowController,
        onSubmit: () -> Unit,
        density: Density,
        state: SessionDetailUiState,
        panel: ComposerPanelState,
        question: QuizQuestionState?,
        compact: Boolean,
        availableWidthPx: MutableState<Int>,
        availableHeightDp: MutableState<Dp>,
        calibrated: MutableState<Boolean>,
        modifier: Modifier,
    ) {
        // Top-start alignment lets the transcribing overlay cover the field exactly through
        // matchParentSize.
        Box(modifier = modifier, contentAlignment = Alignment.TopStart) {
            // Every edit is written straight back as the controller's draft.
            ComposerTextField(
                value = text,
                onValueChange = host::onPromptDraftChanged,
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(max = maxHeight)
                    .testTag("engine.session.input_field")
                    .accessibilityLabel(LocalStringResolver.current.resolve(UiString.COMPOSER_PLACEHOLDER))
                    // Plain Enter submits a non-blank draft; Shift+Enter and
                    // other keys fall through to normal text entry.
                    .onPreviewKeyEvent { event ->
                        if (event.type == KeyEventType.KeyDown && event.key == Key.Enter &&
                            !event.isShiftPressed && text.isNotBlank()
                        ) {
                            // Enter on a non-blank draft is always consumed, so no newline is
                            // inserted, but it only submits when not busy. With a blank draft,
                            // Enter goes to the field.
                            if (!busy) onSubmit()
                            true
                        } else {
                            false
                        }
                    }
                    .focusRequester(focusRequester)
                    // Track the field's width and the smallest height it has
                    // been measured at.
                    .onSizeChanged {
                        // The width is stored on every size change for the hint's fitting.
                        availableWidthPx.value = it.width
                        val measuredHeight = with(density) { it.height.toDp() }
                        // The height keeps the smallest value seen after the first measurement.
                        // Readings of 56dp, then 120dp, then 48dp leave 56, 56, 48.
                        if (!calibrated.value || measuredHeight < availableHeightDp.value) {
                            availableHeightDp.value = measuredHeight
                            calibrated.value = true
                        }
                    },
                placeholder = {
                    Placeholder(
                        state,
                        panel,
                        question,
                        busy,
                        compact,
                        availableWidthPx,
                    )
                },
                enabled = !transcribing,
                minLines = 1,
                maxLines = if (fewerLines) 5 else 8,
                keyboardOptions = KeyboardOptions(
                    capitalization = KeyboardCapitalization.Sentences,
                    imeAction = ImeAction.Done,
                ),
                keyboardActions = KeyboardActions(
                    onDone = {
                        controller?.hide()
                        focusManager.clearFocus()
                    },
                ),
                textStyle = MaterialTheme.typography.bodyLarge,
                colors = OutlinedTextFieldDefaults.colors(
                    focusedBorderColor = Color.Transparent,
                    unfocusedBorderColor = Color.Transparent,
                    disabledBorderColor = Color.Transparent,
                    focusedContainerColor = Color.Transparent,
                    unfocusedContainerColor = Color.Transparent,
                    disabledContainerColor = Color.Transparent,
                ),
                shape = inputShape,
            )

            // The field is disabled and covered by this surface while transcription runs, so
            // typing cannot race the incoming text.
            if (transcribing) {
                // Covers the field while speech recognition is in flight.
                Surface(
                    modifier = Modifier
                        .matchParentSize()
                        .testTag("engine.session_detail.transcribing"),
                    color = MaterialTheme.colorScheme.surfaceContainerHigh,
                    shape = inputShape,
                ) {
                    // The spinner and status text are centered inside the overlay's padding.
                    Row(
                        modifier = Modifier
                            .fillMaxSize()
                            .padding(horizontal = 14.dp, vertical = 12.dp),
                        horizontalArrangement = Arrangement.Center,
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // The 10dp end padding separates the spinner from the status text.
                        CircularProgressIndicator(
                            modifier = Modifier.padding(end = 10.dp),
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            strokeWidth = 2.dp,
                        )
                        // Resolves the transcribing status from the shared string resolver.
                        Text(
                            text = LocalStringResolver.current.resolve(
                                com.bravitro.engine.client.strings.UiString.VOICE_STATUS_TRANSCRIBING
                            ),
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.bodyMedium,
                        )
                    }
                }
            }
        }
    }

    /**
     * Toggles the shared speed controls flag, or forces it open while a send is busy. forward runs
     * whenever the result is open, before the flag is written.
     */
    internal fun handleSubmit(
        busy: Boolean,
        controller: androidx.compose.ui.platform.SoftwareKeyboardController?,
        focusManager: androidx.compose.ui.focus.FocusManager,
        forward: () -> Unit,
        speedControlsOpen: State<Boolean>,
    ) {
        // While busy, the keyboard is hidden and focus cleared before anything else.
        if (busy) {
            controller?.hide()
            focusManager.clearFocus()
        }
        // Busy, or not busy with the controls closed, runs forward. Not busy with the controls
        // open skips it.
        if (busy || !speedControlsOpen.value) {
            forward()
        }
        // The flag is stored as open when busy or when it was closed: busy with it closed or open
        // gives true, idle with it closed gives true, idle with it open gives false.
        AppSettings.setSpeedControlsOpen(busy || !speedControlsOpen.value)
    }
}
