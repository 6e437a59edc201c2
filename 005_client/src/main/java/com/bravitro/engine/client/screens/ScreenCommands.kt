package com.bravitro.engine.client.screens

import com.bravitro.engine.api.command.ChatCommand
import com.bravitro.engine.client.strings.UiText

/** The chat screen's commands as the composer names them: the typed slash command and its mode in the command menu. */
object ScreenCommands {
    /** The slash command [text] starts with (without its slash); null for text that starts with none. */
    fun commandOf(text: String): String? = parseCommand(text, "").first.takeIf { it.isNotBlank() }

    /** The command menu's entry of [command] ([findMenuEntry]); null for no command or one no mode stands for. */
    fun find(command: String?): WorkflowModePresentation? = command?.let(::findMenuEntry)

    /** The command a message runs when it names none: the automatic mode's. */
    fun defaultCommand(): String = ChatCommand.GO.wire
}

/** The mode a command runs in: its menu label ([UiText.MODE_AUTO] for the automatic mode). */
val WorkflowModePresentation.mode: UiText get() = label
