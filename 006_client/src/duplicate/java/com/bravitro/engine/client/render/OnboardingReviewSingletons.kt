/*
 * Holds one lambda, built once with the object, that draws picturesChoiceFrame.
 */
package com.bravitro.engine.client.render

import androidx.compose.runtime.Composable

// Composable content shown by the onboarding review.
object OnboardingReviewSingletons {
    val onboardingLambda: @Composable () -> Unit = {
        picturesChoiceFrame()
    }
}
