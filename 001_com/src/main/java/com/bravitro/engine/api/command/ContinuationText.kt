package com.bravitro.engine.api.command

import com.bravitro.engine.api.sse.SessionEvent
import com.bravitro.engine.api.workflow.GoalProgress

/**
 * Marker text that carries an earlier result from the same chat along with a
 * new user message.
 *
 * Formats:
 *
 *  - BUILD_ON_MARKER:
 *
 *        <userText>
 *
 *        Build on this earlier result from the same chat:
 *        <earlier text>
 *
 *  - UPDATE_MARKER:
 *
 *        <userText>
 *
 *        Update this earlier result from the same chat:
 *        <earlier text>
 *
 *  - CONTINUE_MARKER:
 *
 *        <userText>
 *
 *        Continue this earlier result from the same chat toward its stated goal:
 *        <encoded GoalProgress>
 *        <earlier text>
 *
 * Holds the markers and the composing, parsing, stripping and
 * update-detection over them, plus deepen-message parsing.
 */
object ContinuationText {
    const val MAX_LENGTH = 50_000
    const val BUILD_ON_MARKER = "\n\nBuild on this earlier result from the same chat:\n"
    const val UPDATE_MARKER = "\n\nUpdate this earlier result from the same chat:\n"

    // The marker block carries the encoded GoalProgress as its first line,
    // then the earlier result's text.
    const val CONTINUE_MARKER = "\n\nContinue this earlier result from the same chat toward its stated goal:\n"

    /** [userText] without any markers and trimmed, then the continue marker,
     * the encoded [progress], and [workflowText] on the next line. */
    fun composeContinuation(userText: String, progress: GoalProgress, workflowText: String): String =
        stripMarkers(userText).trim() + CONTINUE_MARKER + progress.encode() + "\n" + workflowText

    /** Recovers the decoded [GoalProgress] and the text after it from a
     * continue marker block written by [composeContinuation]. Returns null
     * when there is no continue marker or its first line doesn't decode. */
    fun parseContinuation(inputText: String): Pair<GoalProgress, String>? {
        if (!inputText.contains(CONTINUE_MARKER)) return null
        // Only the first occurrence counts; a later continue marker inside the earlier text stays
        // part of the returned text.
        val afterMarker = inputText.substringAfter(CONTINUE_MARKER)
        // The encoded progress is the first line after the marker, so it must not contain a
        // newline itself.
        val progress = GoalProgress.parse(afterMarker.substringBefore('\n')) ?: return null
        // With no newline after the progress line the text is empty rather than the progress line
        // repeated.
        return progress to afterMarker.substringAfter('\n', "")
    }

    /** The text before the first marker of any kind: the user's own text. */
    fun stripMarkers(text: String): String =
        text.substringBefore(BUILD_ON_MARKER)
            .substringBefore(UPDATE_MARKER)
            .substringBefore(CONTINUE_MARKER)

    /**
     * Only the update marker is checked; build-on and continue markers return false.
     */
    fun hasUpdateMarker(text: String): Boolean = text.contains(UPDATE_MARKER)

    /** A deepen message split into its card text and its bullet points. */
    data class DeepenMessage(val cardText: String, val openPoints: List<String>)

    /** Split a deepen message into its card text and its `•` bullet lines.
     * Every bullet line becomes an open point (without the bullet, trimmed,
     * blank ones dropped); the card text is the remaining lines, without
     * trailing blank or block-opening lines (ending with `:` / `：`). */
    fun parseDeepenMessage(message: String): DeepenMessage {
        val lines = message.lines()
        // Bullets are collected from anywhere in the message, not only from a trailing list, and
        // removed from the card text.
        val (bullets, rest) = lines.partition { it.trimStart().startsWith("•") }
        // Keep everything up to the last line that is neither blank nor
        // block-opening (ends with `:` / `：`).
        val trailingBlock = rest.indexOfLast { line ->
            line.isNotBlank() && !(line.trimEnd().endsWith(":") || line.trimEnd().endsWith("："))
        }.let { rest.take(it + 1) }
        // Lines after the last plain content line are dropped, e.g. a closing "Open threads:"
        // heading left behind once its bullets move to openPoints.
        val cardText = trailingBlock.joinToString("\n").trim()
        // A line that is only "•" trims to blank and is filtered out below.
        val openPoints = bullets.map { it.trimStart().removePrefix("•").trim() }
            .filter { it.isNotBlank() }
        return DeepenMessage(cardText, openPoints)
    }

    /** The stripped, trimmed [previous] text when it is not blank and
     * [current] carries no update marker; otherwise the stripped, trimmed
     * [current] text. */
    fun pickCardText(previous: String?, current: String): String {
        if (previous != null) {
            val strippedPrevious = stripMarkers(previous).trim()
            // An update marker in current means the earlier text is being replaced, so previous is
            // ignored even when it has content.
            if (strippedPrevious.isNotBlank() && !hasUpdateMarker(current)) return strippedPrevious
        }
        return stripMarkers(current).trim()
    }

    /** When [current] carries an update marker: the deepen card text of the
     * stripped [previous], falling back to the stripped [current]. Otherwise
     * the stripped [previous] when not blank, else the stripped [current].
     * Null when the result is missing or blank. */
    fun resolveText(previous: String?, current: String?): String? {
        val resolved = if (current != null && hasUpdateMarker(current)) {
            // Here previous is parsed as a deepen message, so its bullets are dropped and only its
            // card text is kept.
            val resurfaceThreads = previous?.let { parseDeepenMessage(stripMarkers(it)).cardText }
            if (!resurfaceThreads.isNullOrBlank()) resurfaceThreads else stripMarkers(current).trim()
        } else {
            // A blank previous falls through to current instead of ending as an empty result.
            previous?.let { stripMarkers(it).trim() }?.takeIf { it.isNotBlank() }
                ?: current?.let { stripMarkers(it).trim() }
        }
        // Blank results become null, so callers never receive an empty string.
        return resolved?.takeIf { it.isNotBlank() }
    }

    /** [resolveText] over an event's `userText` and `text`; null when the
     * event has no user text. */
    fun resolveEventText(event: SessionEvent): String? =
        event.userText?.let { resolveText(it, event.text) }
}
