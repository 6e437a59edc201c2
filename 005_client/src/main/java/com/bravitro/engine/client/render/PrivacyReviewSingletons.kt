package com.bravitro.engine.client.render

import androidx.compose.runtime.Composable

/**
 * Composable lambda used by the privacy review screen.
 */
object PrivacyReviewSingletons {

    /** Renders the pictures choice frame. */
    val privacyFrameLambda: @Composable () -> Unit = {
        PicturesChoiceFrame()
    }
}
