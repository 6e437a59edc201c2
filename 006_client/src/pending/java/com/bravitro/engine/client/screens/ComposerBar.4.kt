package com.bravitro.engine.client.screens

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.setPaneTitle
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntSize

import com.bravitro.engine.api.command.CommandDto
import com.bravitro.engine.api.workflow.EffortLevel
import com.bravitro.engine.api.workflow.WorkflowModifiers
import com.bravitro.engine.api.workflow.WorkflowReleasePolicy
import com.bravitro.engine.client.LocalComposerDimensions
import com.bravitro.engine.client.LocalStringResolver
import com.bravitro.engine.client.LocalWorkflowReleaseFlags
import com.bravitro.engine.client.components.menu.CommandSelector
import com.bravitro.engine.client.strings.UiString
import com.bravitro.engine.client.ui.PopoverDimens
import com.bravitro.engine.client.ui.PopoverMenu

internal object ComposerBar {

    /**
     * Commands offered in the command menu when the session has no workflow
     * commands of its own.
     */
    private val composerCommands: List<CommandDto>

    /** Command names hidden from the menu unless the host is in advanced mode. */
    private val PROMPT_BAR_LIMITED_COMMANDS: Set<String>

    /** Command names never offered in the composer bar menu. */
    private val COMPOSER_BAR_DENYLIST: Set<String>

    private val barHorizontalPadding: Dp

    /** Top padding of the effort controls when no compact inset applies. */
    private val effortControlsTopPadding: Dp

    private const val MENU_ITEM_SPACING = 12.0f

    @Composable
    private fun FlowRowScope.CommandMenu(
        isMenuVisible: Boolean,
        session: SessionDetails,
        selectedCommand: String,
        host: SessionHost,
        isPopoverOpen: Boolean,
        onPopoverOpenChange: (Boolean) -> Unit,
        soft: SoftwareKeyboardController?,
        focus: FocusManager,
        audioPlayer: AudioActionHandler,
        searchQuery: String,
        onManageCommands: () -> Unit,
    ) {
        // When the menu is not visible, nothing is emitted. The popover is then absent even if
        // isPopoverOpen is true.
        if (isMenuVisible) {
            val strings = LocalStringResolver.current
            val releaseFlags = LocalWorkflowReleaseFlags.current
            // Only workflow commands are kept, ordered by CommandPriorityComparator. If the
            // session has none, the built-in composerCommands list is used instead, so the menu
            // always starts from some list.
            val prefixed = session.commands
                .filter { it.isWorkflowCommand() }
                .sortedWith(CommandPriorityComparator())
                .ifEmpty { composerCommands }
            // Advanced mode sees every command. Otherwise, names in PROMPT_BAR_LIMITED_COMMANDS
            // are removed.
            val checked = if (host.isAdvancedMode) {
                prefixed
            } else {
                prefixed.filter { it.name !in PROMPT_BAR_LIMITED_COMMANDS }
            }
            // Extended commands are dropped when the session cannot run them.
            val supported = if (!session.supportsExtendedCommands && host.isAdvancedMode) {
                checked.filter { it.name !in extendedCommandNames }
            } else {
                checked
            }
            // A command is hidden only when its release flag is explicitly off.
            val composerBarMenuItems = supported
                .filter { it.name !in COMPOSER_BAR_DENYLIST }
                .filter { releaseFlags[WorkflowReleasePolicy.flagKey(it.name)] != false }

            val chooseCommandLabel = strings.resolve(UiString.COMPOSER_CHOOSE_COMMAND)
            // The glyph is looked up once per composition and captured by the icon lambda below.
            val selectedGlyph = findCommand(session, selectedCommand)
            Box(
                modifier = Modifier.testTag("engine.session_detail.commands_menu"),
            ) {
                val selectorLabel = resolveLabel(session, strings, selectedCommand)
                val selectorModifier = Modifier
                    .testTag("engine.session_detail.command_selector")
                    .semantics {
                        setLabelSemantics(strings, chooseCommandLabel, selectedCommand, session, this)
                    }
                // The keyboard controller and focus manager are passed along so that toggling the
                // popover can act on them.
                CommandSelector(
                    selectorLabel,
                    { toggleAndDismissKeyboard(isPopoverOpen, onPopoverOpenChange, soft, focus) },
                    { drawBarIcon(selectedGlyph) },
                    selectorModifier,
                )
                val popoverColor = MaterialTheme.colorScheme.surfaceContainerHigh
                val popoverModifier = Modifier
                    .widthIn(PopoverDimens.minWidth, PopoverDimens.maxWidth)
                    .testTag("engine.session_detail.commands_popover")
                    .popoverSurface()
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
        // The height is stored, not the width, despite the function's name.
        chatAiCmdLabel.setIndex(target.height)
    }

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
    private fun AnimatedVisibilityScope.renderEffortControls(
        target: SessionHost,
        session: SessionDetails,
        promptBarEffortRowVisible: Boolean,
        promptBarEffortRowAccessibilityLabel: String,
        promptBarEffortLevelOptions: List<EffortLevel>,
        promptBarEffortSelectedLevel: EffortLevel?,
        promptBarSpeedChosen: SpeedAttempt,
        promptBarSpeedOptions: (EffortLevel?) -> Unit,
    ) {
        // The bound reference is remembered per host, so EffortPickerLayout gets the same callback
        // across recompositions. A new one is made only when the host changes.
        val hasPromptBar = remember(target) { target::selectEffortLevel }
        // The row counts as docked only while the session awaits a prompt and is not generating. A
        // session that is generating is never docked.
        val abDocked = session.isAwaitingPrompt() && !session.isGenerating()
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
        item: SessionHost,
        hasContent: String,
    ) {
        // The safe call makes hiding a no-op when there is no keyboard controller. The command
        // still runs.
        selectedCommand?.hide()
        // Surrounding whitespace is removed before submitting, so "  cat " is sent as "cat". The
        // command always uses default WorkflowModifiers.
        item.runCommand(
            "draw",
            hasContent.trim(),
            WorkflowModifiers(),
            true,
        )
    }

}
