/*
 * Keeps six composable lambdas: three wrap contentState, localCopyState or errorState in an
 * ArtifactDetailStateHolder and show ArtifactDetailScreen, and three call the matching
 * ArtifactDetail preview composables.
 */
package com.bravitro.engine.client.screens

import androidx.compose.runtime.Composable

object ArtifactDetailPreviewSingletons {
    /**
     * Each time the lambda runs it builds a new ArtifactDetailStateHolder, because nothing here
     * remembers the holder.
     */
    val contentScreen: @Composable () -> Unit = {
        ArtifactDetailScreen(ArtifactDetailStateHolder(contentState))
    }

    val localCopyScreen: @Composable () -> Unit = {
        ArtifactDetailScreen(ArtifactDetailStateHolder(localCopyState))
    }

    val errorScreen: @Composable () -> Unit = {
        ArtifactDetailScreen(ArtifactDetailStateHolder(errorState))
    }

    val contentPreview: @Composable () -> Unit = {
        ArtifactDetailContentPreview()
    }

    val localCopyPreview: @Composable () -> Unit = {
        ArtifactDetailLocalCopyPreview()
    }

    val errorPreview: @Composable () -> Unit = {
        ArtifactDetailErrorPreview()
    }
}
