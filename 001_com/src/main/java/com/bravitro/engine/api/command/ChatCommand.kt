package com.bravitro.engine.api.command

/**
 * Chat commands. `wire` is the command's wire name; `display` is the
 * user-facing name; `aliases` is an optional set of other names `find`
 * resolves to a command.
 */
enum class ChatCommand(
    val wire: String,
    val display: String = wire,
    val aliases: Set<String> = emptySet(),
) {
    /**
     * Display names must stay distinct from other commands' wire names, or find returns whichever
     * entry is declared first.
     */
    GO(wire = "go", display = "auto"),
    ANSWER(wire = "answer"),
    START(wire = "start", display = "write"),
    BRAINSTORM(wire = "brainstorm", display = "ideas"),
    THINK(wire = "think", display = "explore"),
    CONSIDER(wire = "consider", display = "decide"),
    CHANGE(wire = "change"),
    /**
     * Aliases share the same lookup space as wire and display names, so "debug" must not be reused
     * elsewhere.
     */
    FIX(wire = "fix", aliases = setOf("debug")),
    IMPLEMENT(wire = "implement", display = "build"),
    CONTINUE(wire = "continue");

    /** The slash form of the wire name. */
    val slashWire: String get() = "/$wire"

    /** The slash form of the display name. */
    val slashDisplay: String get() = "/$display"

    /** Every name `find` resolves to this command: wire, display, aliases. */
    val allNames: Set<String> get() = setOf(wire, display) + aliases

    companion object {
        /** Featured subset of the commands, in order. */
        val featured: List<ChatCommand> =
            listOf(GO, START, CONSIDER, BRAINSTORM, ANSWER, THINK)

        /**
         * Resolve a (possibly `/`-prefixed) name to a command by wire name,
         * display name, or alias (e.g. "debug" means [FIX]; "write" means
         * [START]), ignoring case. Null for an empty name or no match.
         */
        fun find(name: String): ChatCommand? {
            // Only one leading slash is removed, so "//go" becomes "/go" and matches nothing.
            val key = name.removePrefix("/").lowercase()
            // A bare "/" or an empty string yields null here instead of searching.
            if (key.isEmpty()) return null
            // Names are compared in lowercase, so every wire, display and alias must be written in
            // lowercase to match.
            return entries.find { key in it.allNames }
        }
    }
}
