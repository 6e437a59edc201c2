package com.bravitro.engine.client.screens

import kotlin.Deprecated
import kotlin.ReplaceWith

/**
 * UI state for the artifact detail screen.
 */
data class ArtifactDetailUiState(
    val artifactId: String,
    val sessionId: String?,
    val title: String,
    val content: String,
    /** Which copy [content] is showing. */
    val source: ArtifactSource = ArtifactSource.SERVER,
    /** The local copy, if any. */
    val localContent: String? = null,
    /** The server copy, if any. */
    val serverContent: String? = null,
    /** True when the local and server copies differ. */
    val differs: Boolean = false,
    /** True while a server sync is in flight. */
    val syncing: Boolean = false,
    /** Optional notice text. */
    val notice: String? = null,
    /** Typed absence state, if any. */
    val absence: ArtifactAvailability? = null,
    /** Icons for the links in [content]. */
    val linkIcons: Map<String, String> = emptyMap(),
) {
    /** True when both local and server copies exist. */
    val hasBothContents: Boolean get() = localContent != null && serverContent != null

    /** True when the content came from the device's local copy. */
    @Deprecated("Read `source` instead", ReplaceWith("source == ArtifactSource.LOCAL"))
    val isLocalSource: Boolean get() = source == ArtifactSource.LOCAL
}
