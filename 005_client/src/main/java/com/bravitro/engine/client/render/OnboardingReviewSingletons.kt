package com.bravitro.engine.client.render

import androidx.compose.runtime.Composable

/**
 * Composable lambda used by the onboarding review screen.
 */
object OnboardingReviewSingletons {

    /** Renders the pictures choice frame. */
    val onboardingFrameLambda: @Composable () -> Unit = {
        PicturesChoiceFrame()
    }
}
