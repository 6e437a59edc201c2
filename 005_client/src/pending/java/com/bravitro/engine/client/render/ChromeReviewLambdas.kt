package com.bravitro.engine.client.render

import androidx.compose.runtime.Composable
import com.bravitro.engine.client.screens.ArtifactDetailScreen
import com.bravitro.engine.client.screens.ScreenHost

/**
 * Holds a single composable that renders the artifact detail screen over a demo model.
 */
internal object ChromeReviewLambdas {
    /**
     * The cast to ScreenHost throws ClassCastException when the lambda runs if DemoScreenModel
     * does not implement that type.
     */
    val lambda: @Composable () -> Unit = {
        ArtifactDetailScreen(DemoScreenModel as ScreenHost)
    }
}
