package com.bravitro.engine.api.command

import com.bravitro.engine.api.sse.SessionEvent

/** Reads the slash command a chat text starts with, and the request text a run event echoes. */
public object CommandParser {
    /** A chat text split into its leading [command] and the rest of the text. */
    public data class ParsedCommand(val command: ChatCommand, val body: String)

    /** "/think why" gives THINK with body "why"; null when the text starts with no known command. */
    public fun parse(text: String): ParsedCommand? {
        val trimmed = text.trim()
        if (!trimmed.startsWith("/")) return null
        val command = ChatCommand.find(trimmed.substringBefore(' ')) ?: return null
        return ParsedCommand(command, trimmed.substringAfter(' ', "").trim())
    }

    /** The user's request text the event echoes, or null when it carries none. */
    public fun commandText(event: SessionEvent): String? = event.userText

    /** The workflow phase a phase-change event moves the run into, or null when it names none. */
    public fun inferPhase(event: SessionEvent): String? = event.workflowPhase
}
