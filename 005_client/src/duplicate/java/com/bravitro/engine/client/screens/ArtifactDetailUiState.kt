package com.bravitro.engine.client.screens

data class ArtifactDetailUiState(
    val artifactId: String,
    val sessionId: String?,
    val title: String,
    val content: String,
    /** Where [content] came from. */
    val source: ArtifactSource = ArtifactSource.SERVER,
    /** The local copy, if there is one. */
    val localContent: String? = null,
    /** The server's copy, kept for comparison with the local one. */
    val serverContent: String? = null,
    /** The local and server copies disagree. */
    val differs: Boolean = false,
    /** A sync is in flight. */
    val syncing: Boolean = false,
    /** A message to show to the user. */
    val notice: String? = null,
    val absence: ArtifactAvailability? = null,
    /** Link target → icon glyph. */
    val linkIcons: Map<String, String> = emptyMap(),
) {
    /**
     * Both copies must be present before the local and server versions can be compared; either one
     * being null returns false.
     */
    fun hasBothContents(): Boolean = localContent != null && serverContent != null

    /**
     * Kept as a shortcut for older callers and always derived from source, so it cannot disagree
     * with it.
     */
    @Deprecated("Read `source` instead", ReplaceWith("source == ArtifactSource.LOCAL"))
    val isLocal: Boolean
        get() = source == ArtifactSource.LOCAL
}
