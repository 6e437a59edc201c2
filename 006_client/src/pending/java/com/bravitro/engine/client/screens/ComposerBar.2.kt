package com.bravitro.engine.client.screens

import androidx.compose.animation.expandHorizontally
import androidx.compose.animation.shrinkHorizontally
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.WindowInsetsSides
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.ime
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.only
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.union
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.bravitro.engine.api.workflow.EffortLevel
import com.bravitro.engine.api.workflow.WorkflowModifiers
import com.bravitro.engine.client.LocalLayoutDimens
import com.bravitro.engine.client.speech.SpeechTranscriber
import com.bravitro.engine.client.speech.acceptDictation
import com.bravitro.engine.client.speech.startDictation
import com.bravitro.engine.client.text.TextResolver
import dev.chrisbanes.haze.HazeState

@Composable
fun ComposerBar(
    component: SessionHost,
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
    // This is read once per composition and shared by the field, the actions row and the dock's
    // visibility check, so all three see the same audio state.
    val audio = component.audioState()
    // A union of insets takes the larger value on each side. The bar therefore sits above
    // whichever is taller: the keyboard, the footer insets or the bottom bar. Only the horizontal
    // navigation-bar insets are added, so side gestures are cleared without double-counting the
    // bottom.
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
        // This is the first chip that has an inferred value. It is null when chipCount is 0 or no
        // chip is inferred, and then the chip row is not drawn.
        val activeIndex = (0 until state.chipCount).firstOrNull { index -> state.getInferredAt(index) != null }
        // The measured height of the footer actions row the warning card must clear.
        var actionsHeightPx by remember { mutableStateOf(0) }
        val density = LocalDensity.current
        com.bravitro.engine.client.primitives.GlassCard(
            modifier = Modifier.fillMaxWidth().widthIn(max = 600.dp).imePadding(),
            cornerRadius = 24.dp,
            glassCard = true,
            haze = chromeGlass,
        ) {
            Column {
                // actionsHeightPx starts at 0, so the first frame reserves no space. It is updated
                // by ActionsRow's onSizeChanged, which triggers a recomposition. For example, 144
                // px at density 3 reserves 48 dp.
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
                if (warningIntervening) {
                    SessionClockWarning(
                        promptText = promptText,
                    )
                }

                // The answering banner and the command chip are mutually exclusive; only what sits
                // above the editor changes, the editor itself stays the same.
                if (answering != null && selectedCommand.isBlank()) {
                    // The banner wins only while no command is selected. With a command selected,
                    // the chip row can show even during answering.
                    AnswerWithBar(
                        answering = answering,
                        voiceHost = component,
                        entryMode = state.entryMode,
                    )
                } else if (activeIndex != null) {
                    com.bravitro.engine.client.primitives.ChipRow (
                        chipCount = state.chipCount,
                        getInferredAt = { index -> state.getInferredAt(index) },
                        resolveLabel = { label -> resolveLabel(state, resolver, label) },
                        iconForLabel = { label -> findCommand(state, label)?.icon },
                        descriptionForLabel = { label -> findCommand(state, label)?.labelKey() },
                    )
                }

                // This is remembered at this call site inside the card. It resets to hidden
                // whenever ComposerBar leaves composition.
                var sheetVisible by remember { mutableStateOf(false) }
                ComposerField(
                    value = promptText,
                    onValueChange = { component.onPromptDraftChanged(it) },
                    focusRequester = composerFieldFocus,
                    enabled = !isSending && !state.isSessionFinished,
                    placeholder =
                        when {
                            // Order matters here: answering overrides a selected command, which
                            // overrides the finished state. A finished session with a pending
                            // question still shows the answer prompt.
                            answering != null -> "Type or dictate an answer…"
                            // Once a command is selected the field only carries the prompt
                            // that command runs on.
                            selectedCommand.isNotBlank() ->
                                "Add details for ${resolveLabel(state, resolver, selectedCommand)}…"
                            state.isSessionFinished -> "Session finished"
                            else -> "Type a message…"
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
                // onSend hides the sheet before submitting, and it submits the current promptText
                // draft rather than any text of its own.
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

                // Sending needs non-whitespace text, an unfinished session and no process exit
                // code. Stopping needs only the last two, so it stays available with an empty
                // draft.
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
                    onSpeedOpening = onSpeedControlsOpening,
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

                // The dock slides in horizontally, and its visibility depends only on listening
                // and the expanded flag.
                androidx.compose.animation.AnimatedVisibility(
                    visible = showCommandDock(audio.isListening, commandsExpanded),
                    enter = expandHorizontally(),
                    exit = shrinkHorizontally(),
                ) {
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
                                send = { text ->
                                    if (answering != null) {
                                        // Like submitPrompt, the keyboard is hidden before the
                                        // question's submit runs.
                                        keyboard?.hide()
                                        answering.onSubmit()
                                    } else {
                                        // The final argument is true, as on every other submit
                                        // path in this file.
                                        component.submit(text, selectedCommand, WorkflowModifiers(selectedEffort), true)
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
                                // While a question is pending, no prefix-less picker action is
                                // handed to CommandAffordances.
                                null
                            } else {
                                // onOpenCommandPicker seeds from the visible command; this one
                                // opens the picker without a prefix.
                                {
                                    // The picker is opened before the expanded flag is raised, the
                                    // same order as onOpenCommandPicker.
                                    component.openCommandPicker()
                                    onCommandsExpandedChange(true)
                                }
                            },
                    )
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

private fun getFlag(state: State<Boolean>) =
    state.value

private fun isFlagSet(state: State<Boolean>) = state.value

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

private fun getCount(state: MutableState<Int>) =
    state.value

private fun setCount(state: MutableState<Int>, count: Int) {
    state.value = count
}

private fun getText(state: State<String>) =
    state.value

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
 * The host is prepared before dictation starts, and every callback routes back to it. Errors are
 * reported with the transcriber that raised them. The transcriber handles voice commands itself
 * only when enabled is true, and the default is false.
 */
private fun bindSpeech(host: SessionHost, handler: SpeechTranscriber, enabled: Boolean = false) {
    val callbackHost = host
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
 * The threshold is inclusive: 12sp counts as large. After one shrinkFontSize step, 12.5sp becomes
 * 12sp, which is still large. A second step gives 11.5sp, which is not.
 */
private fun isLargeText(unit: TextUnit) =
    (unit.value >= 12f)

/**
 * This delegates to setSize. Writing the MutableState triggers recomposition of readers only when
 * the new IntSize differs.
 */
private fun storeSize(
    state: MutableState<IntSize>,
    size: IntSize,
) {
    setSize(state, size)
}

private fun submitPrompt(
    isSending: Boolean,
    answering: AnsweringState?,
    controller: SoftwareKeyboardController?,
    selectedCommand: String,
    onLockedSpeedChange: (SpeedPreset?) -> Unit,
    host: SessionHost,
    level: EffortLevel?,
    promptText: String,
) {
    // A second submit while one is in flight is dropped. This guard covers Enter, the send button
    // and the voice-sheet send, which all route here.
    if (isSending) return
    val text = promptText.trim()
    // The trim happens first, so a whitespace-only draft such as "  \n " returns here and nothing
    // is sent.
    if (text.isBlank()) return
    // A pending question takes only text that does not start with "/". Slash text still goes down
    // the command path, so a command can be run while answering. answering.onSubmit() is passed no
    // text.
    if (answering != null && !text.startsWith("/")) {
        controller?.hide()
        answering.onSubmit()
    } else {
        // The message and the command are both derived from the trimmed text together with the
        // selected command. The selected command is not sent on its own.
        val (messageText, command) = CommandSplitter.split(text, selectedCommand)
        // Dismiss the keyboard before dispatching.
        controller?.hide()
        // Any locked speed preset is cleared on every command-path submit. The answering branch
        // leaves it as it is.
        onLockedSpeedChange(null)
        host.submit(
            messageText,
            command,
            WorkflowModifiers(level),
            true,
        )
    }
}

private fun notifyChange(
    onChange: (String) -> Unit,
    value: String,
) {
    onChange(value)
}

private fun startVoice(handler: SpeechTranscriber) = handler.start()

private fun stopVoice(handler: SpeechTranscriber) = handler.stop()
