package com.bravitro.engine.client.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material3.Icon
import androidx.compose.material3.LocalContentColor
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.bravitro.engine.api.command.CommandDto
import com.bravitro.engine.client.LocalStringResolver
import com.bravitro.engine.client.UiKeys
import com.bravitro.engine.client.strings.StringResolver
import com.bravitro.engine.client.strings.UiString
import com.bravitro.engine.client.theme.commandIcon
import com.bravitro.engine.client.theme.genericIcon
import com.bravitro.engine.client.theme.listenIcon

internal object ComposerBar {

    /** Accessibility label combining a base label with the resolved label of [value]. */

    private fun setLabelSemantics(
        resolver: StringResolver,
        base: String,
        value: String,
        details: SessionDetails?,
        properties: SemanticsPropertyReceiver,
    ) {
        // The value's own label is resolved first and then inserted after the base text.
        properties.contentDescription = resolver.resolve(UiString.A11Y_LABEL_WITH_VALUE, base, resolveLabel(details, resolver, value))
    }

    private val MinHeight: Dp

    /**
     * Toggle a composer submenu. Opening it hides the software keyboard and clears focus.
     */

    private fun toggleAndDismissKeyboard(
        current: Boolean,
        onChange: (Boolean) -> Unit,
        softwareKeyboardController: SoftwareKeyboardController?,
        focusManager: FocusManager,
    ) {
        // Closing a submenu only reports the new state. The keyboard and focus are not restored.
        val next = !current
        onChange(next)
        // Opening a submenu dismisses the keyboard and drops focus from the composer.
        if (next) {
            // With no keyboard controller, only focus is cleared.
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
        Icon(
            imageVector = definition?.icon ?: Icons.Outlined.genericIcon(),
            contentDescription = null,
            modifier = Modifier.size(18.dp),
            tint = LocalContentColor.current,
        )
    }

    private fun closeMenu(onMenuOpenChange: (Boolean) -> Unit) {
        onMenuOpenChange(false)
    }

    /**
     * A menu row both dismisses the menu and performs its action.
     */

    private fun closeMenuAndRun(onMenuOpenChange: (Boolean) -> Unit, action: () -> Unit) {
        // Close comes first, so the action runs after the menu has been asked to close, and a
        // throwing action still leaves that request made.
        onMenuOpenChange(false)
        action()
    }

    private fun closeMenuAndSelect(
        onMenuOpenChange: (Boolean) -> Unit,
        host: SessionHost,
        command: String,
    ) {
        // The close request is issued before the command is submitted, so the menu is already
        // asked to close even if submit throws.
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
        host: SessionHost,
        currentInput: String,
        details: SessionDetails?,
        resolver: StringResolver,
        scope: ColumnScope,
    ) {
        // Listen — only with an audio handler and only when there is text worth reading.
        if (audioActionHandler != null && listenableText.isNotBlank()) {
            // This title comes from the composition-local strings, not from the resolver passed
            // in.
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
            // The name goes to label lookup unchanged, so a leading slash is kept.
            val label = resolveLabel(details, resolver, name)
            // Selection ignores one leading slash on either side, so the row for "draw" is marked
            // selected when the input is "/draw", and the reverse. Each row's icon falls back to
            // the command icon, not the generic one.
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

}
