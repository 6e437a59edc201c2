/*
 * Groups six composable lambdas: the first three pass showArtifact an ArtifactHost wrapping the
 * content, local-copy or error artifact, and the last three call the matching preview composables.
 */
package com.bravitro.engine.client.screens

import androidx.compose.runtime.Composable

/**
 * Composable lambdas used by the artifact detail previews.
 */
internal object ArtifactDetailPreviewLambdas {
    val firstPreview = @Composable {
        showArtifact(
            host = ArtifactHost(contentState)
        )
    }

    val secondPreview = @Composable {
        showArtifact(
            host = ArtifactHost(localCopyState)
        )
    }

    val thirdPreview = @Composable {
        showArtifact(
            host = ArtifactHost(errorArtifact)
        )
    }

    /**
     * These call the named preview composables directly instead of building an ArtifactHost here.
     */
    val fourthPreview = @Composable { ArtifactDetailContentPreview() }
    val fifthPreview = @Composable { ArtifactDetailLocalCopyPreview() }
    val sixthPreview = @Composable { ArtifactDetailErrorPreview() }
}
