/*
 * Supplies fixed sample states for the artifact detail screen and renders each one inside a
 * Material theme for design-time previews. contentState is the base, and the local-copy state is
 * derived from it by copy, while the error state stands on its own. artifactDetailPreviews pairs a
 * name with each preview composable so they can be picked out by name. Every preview passes no-op
 * callbacks, so taps do nothing.
 */
package com.bravitro.engine.client.screens

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.tooling.preview.Preview
import com.bravitro.engine.client.screens.state.LoadState

/**
 * Base content state; other states copy it, so edits to these fields carry into them.
 */
internal val contentState = LoadState.Content(
    ArtifactDetailUiState(
        artifactId = "deliverables/abc123de/document.md",
        sessionId = "session-abc",
        title = "document.md",
        content = "# Overview\n\nThis document summarizes the research findings and next steps.",
    ),
)

/**
 * Copies contentState and changes only the source to LOCAL, so only the chosen source differs.
 */
internal val localCopyState = contentState.copy(data = contentState.data.copy(source = ArtifactSource.LOCAL))

private val remoteUpdateState = contentState.copy(
    data = contentState.data.copy(
        source = ArtifactSource.LOCAL,
        localContent = contentState.data.content,
        serverContent = contentState.data.content + "\n\nAdded on the server.",
        differs = true,
    ),
)

/**
 * retryable is set to true so the preview shows the error with its retry.
 */
internal val errorState = LoadState.Error(
    message = "Artifact document.md is no longer available for this session",
    retryable = true,
)

/** Named preview entries for the artifact detail screen. */
val artifactDetailPreviews: List<Pair<String, @Composable () -> Unit>> = listOf(
    "artifact-detail-content" to @Composable { ArtifactDetailContentPreview() },
    "artifact-detail-local-copy" to @Composable { ArtifactDetailLocalCopyPreview() },
    "artifact-detail-error" to @Composable { ArtifactDetailErrorPreview() },
)

@Preview
@Composable
internal fun ArtifactDetailContentPreview() {
    MaterialTheme {
        // The screen takes the whole LoadState, so the same call shows content or error depending
        // on the state it is given.
        ArtifactDetailScreen(
            state = contentState,
            onSelectSource = {},
            onSaveToDevice = {},
            onRefresh = {},
            onBack = {},
        )
    }
}

@Preview
@Composable
internal fun ArtifactDetailLocalCopyPreview() {
    MaterialTheme {
        ArtifactDetailScreen(
            state = localCopyState,
            onSelectSource = {},
            onSaveToDevice = {},
            onRefresh = {},
            onBack = {},
        )
    }
}

@Preview
@Composable
internal fun ArtifactDetailErrorPreview() {
    MaterialTheme {
        ArtifactDetailScreen(
            state = errorState,
            onSelectSource = {},
            onSaveToDevice = {},
            onRefresh = {},
            onBack = {},
        )
    }
}
