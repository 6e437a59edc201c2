package com.bravitro.engine.client.screens

import com.bravitro.engine.api.command.CommandDto
import com.bravitro.engine.api.workflow.EffortLevel

/*
 * Slash-command recognition as pure functions over the already-loaded registry.
 * Nothing here performs I/O or constructs a DTO.
 */

/** The leading-slash grammar: `/name remainder` (remainder may be empty). */
fun parseCommand(text: String, defaultName: String): Pair<String, String> {
    val trimmed = text.trim()
    // Text without a leading slash goes entirely to the default command, trimmed.
    if (!trimmed.startsWith("/")) return defaultName to trimmed
    val spaceIndex = trimmed.indexOf(' ')
    return if (spaceIndex < 0) {
        // Example: "/help" gives ("help", ""); the name keeps no slash.
        trimmed.removePrefix("/") to ""
    } else {
        // Example: "/run  a b " gives ("run", "a b"); only the first space splits, later spaces
        // stay in the remainder.
        trimmed.substring(1, spaceIndex) to trimmed.substring(spaceIndex + 1).trim()
    }
}

/** True for a chat command that runs a prompt ([com.bravitro.engine.api.command.ChatCommand]). */
fun isPromptCommand(name: String): Boolean = com.bravitro.engine.api.command.ChatCommand.find(name) != null

/** The wire name of the chat command [name] names (by wire, display name or alias); other names as typed, without a slash. */
fun commandName(name: String): String = com.bravitro.engine.api.command.ChatCommand.find(name)?.wire ?: name.removePrefix("/")

/**
 * Returns the matching [CommandDto] definition for [text], or null if not found.
 * Matching is exact and case-insensitive against both the command name and displayName,
 * with an optional leading slash.
 */
fun findCommand(commands: List<CommandDto>, text: String): CommandDto? {
    // The whole trimmed text is matched, so "/run x" matches no command named "run".
    val name = text.trim().removePrefix("/").lowercase()
    return commands.firstOrNull { cmd ->
        cmd.name.removePrefix("/").lowercase() == name ||
            cmd.displayName?.removePrefix("/")?.lowercase() == name
    }
}

/**
 * Resolves the dispatch effort for [text]: the minimum effort of the command matching [text]
 * (via [findCommand]) is applied as a floor to [level] via [EffortLevel.atLeast].
 *
 * Returns null when [level] is null.
 */
fun resolveEffort(commands: List<CommandDto>, text: String, level: EffortLevel?): EffortLevel? {
    // A null level short-circuits, so the command lookup is skipped entirely.
    return if (level != null) {
        val cmd = findCommand(commands, text)
        // When no command matches, atLeast receives null for the floor.
        level.atLeast(cmd?.minimumEffort)
    } else {
        null
    }
}
