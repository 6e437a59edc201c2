package com.bravitro.engine.client.render

import androidx.compose.runtime.Composable
import com.bravitro.engine.client.screens.ArtifactDetailScreen

/**
 * Holds a single composable that renders the artifact detail screen over a demo model.
 */
internal object ChromeReviewLambdas {
    /** The demo model is the display-only [DocumentScreen] host (its 005 twin DemoScreenModel is in src/duplicate). */
    val lambda: @Composable () -> Unit = {
        ArtifactDetailScreen(DocumentScreen)
    }
}
