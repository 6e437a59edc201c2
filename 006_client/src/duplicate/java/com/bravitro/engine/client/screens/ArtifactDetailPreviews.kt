/*
 * Provides Compose previews of the artifact detail screen in its loaded, local-copy and error
 * states, each wrapped in MaterialTheme with no-op callbacks. The sample states are top-level
 * values. The local and server-copy samples are built from the loaded sample with copy, so they
 * share its identifiers and text. The previews list pairs a string key with each preview
 * composable.
 */
package com.bravitro.engine.client.screens

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.tooling.preview.Preview
import com.bravitro.engine.client.screens.state.UiState

@Preview
@Composable
fun ArtifactDetailContentPreview() = MaterialTheme {
    ArtifactDetailScreen(
        content = contentArtifact,
        onBack = {},
        onRefresh = {},
        onSelectSource = {},
        onCopy = {},
        onShare = {},
        onSaveToDevice = {},
    )
}

@Preview
@Composable
fun ArtifactDetailLocalCopyPreview() = MaterialTheme {
    ArtifactDetailScreen(
        content = localCopyArtifact,
        onBack = {},
        onRefresh = {},
        onSelectSource = {},
        onCopy = {},
        onShare = {},
        onSaveToDevice = {},
    )
}

@Preview
@Composable
fun ArtifactDetailErrorPreview() = MaterialTheme {
    ArtifactDetailScreen(
        content = errorState,
        onBack = {},
        onRefresh = {},
        onSelectSource = {},
        onCopy = {},
        onShare = {},
        onSaveToDevice = {},
    )
}

private val contentArtifact = UiState.Loaded(
    ArtifactDetailUiState(
        artifactId = "deliverables/abc123de/document.md",
        sessionId = "session-abc",
        title = "document.md",
        content = "# Overview\n\nThis document summarizes the research findings and next steps.",
    ),
)

/**
 * Only the source changes, so this preview differs from the loaded one just in showing the local
 * source.
 */
private val localCopyArtifact = UiState.Loaded(contentArtifact.value.copy(source = ArtifactSource.LOCAL))

/**
 * Models a divergent revision where the server text is the local text plus one appended paragraph,
 * with revisionDiffers set to true.
 */
private val serverCopyArtifact = UiState.Loaded(
    contentArtifact.value.copy(
        source = ArtifactSource.LOCAL,
        localContent = contentArtifact.value.content,
        serverContent = contentArtifact.value.content + "\n\nAdded on the server.",
        revisionDiffers = true,
    ),
)

private val errorState = UiState.Error("Artifact document.md is no longer available for this session", true)

val previews: List<Pair<String, @Composable () -> Unit>> = listOf(
    "artifact-detail-content" to @Composable { ArtifactDetailContentPreview() },
    "artifact-detail-local-copy" to @Composable { ArtifactDetailLocalCopyPreview() },
    "artifact-detail-error" to @Composable { ArtifactDetailErrorPreview() },
)
