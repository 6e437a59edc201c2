package com.bravitro.engine.client.nav

import io.github.vinceglb.filekit.PlatformFile

/** An intent entering the app through one of its entry points. */
sealed interface NavIntent {

    /**
     * A request to compose a new message with [text].
     *
     * [files]: files picked for the message.
     *
     * [refused]: descriptions of picks that could not be accepted.
     *
     * [fromLink]: the text came in through an entry link.
     *
     * [release]: callback to run once the request has been consumed. Default: noop.
     */
    class ComposeRequest(
        val text: String = "",
        val quick: Boolean = false,
        val files: List<PlatformFile> = emptyList(),
        val refused: List<String> = emptyList(),
        val fromLink: Boolean = false,
        val release: () -> Unit = {},
    ) : NavIntent {

        /**
         * Combines two requests into one: non-blank texts are joined, flags are
         * OR-ed, file and refusal lists are concatenated, and the merged release
         * runs both original releases.
         */
        fun merge(other: ComposeRequest): ComposeRequest {
            // Each original release runs once when the merged release runs, this one first.
            val bothReleases = { release(); other.release() }
            return ComposeRequest(
                text = listOf(text, other.text).filter { it.isNotBlank() }.joinToString("\n\n"),
                quick = quick || other.quick,
                files = files + other.files,
                refused = refused + other.refused,
                fromLink = fromLink || other.fromLink,
                release = bothReleases,
            )
        }
    }

    /** Opens the chat of the session [sessionId]. */
    data class OpenChat(val sessionId: String) : NavIntent {
        /** Key identifying the opened session. */
        val sessionKey: String get() = sessionId
    }
}
