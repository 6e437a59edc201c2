/*
 * Turns action names from Actions into per-call timeouts in milliseconds. The one-argument
 * timeoutFor returns null for untimed actions, the table value for listed ones and
 * DEFAULT_TIMEOUT_MS for the rest.
 */
package com.bravitro.engine.api.actions

object TimeoutPolicy {
    const val DEFAULT_TIMEOUT_MS = 60_000L
    const val LONG_TIMEOUT_MS = 120_000L
    const val MAX_WAIT_MS = 280_000L

    val timeoutsByAction: Map<String, Long> = mapOf(
        Actions.IMAGE_INTERPRET to 300_000L,
        Actions.SERIES_PLAN to 360_000L,
        Actions.CHECK_CONTINUE to 480_000L,
        Actions.MEMORY_IMPORT_PARSE to 240_000L,
        Actions.RESEARCH_PARALLEL to 240_000L,
        Actions.AUDIO_START to LONG_TIMEOUT_MS,
        Actions.AUDIO_INTERPRET to LONG_TIMEOUT_MS,
    )

    val untimedActions: Set<String> = setOf(
        Actions.WORKFLOW_WAIT,
    )

    /**
     * A one-argument call resolves here rather than to the defaulted overload, because Kotlin
     * prefers the candidate that needs no default arguments.
     */
    fun timeoutFor(action: String): Long? =
        when {
            action in untimedActions -> null
            else -> timeoutFor(action = action, capped = false) ?: DEFAULT_TIMEOUT_MS
        }

    fun timeoutFor(action: String, capped: Boolean = false): Long? {
        val timeout = timeoutsByAction[action] ?: return null
        // With capped set to true, CHECK_CONTINUE's 480_000 becomes 280_000. Unlisted actions
        // still return null here.
        return if (capped) timeout.coerceAtMost(MAX_WAIT_MS) else timeout
    }
}
