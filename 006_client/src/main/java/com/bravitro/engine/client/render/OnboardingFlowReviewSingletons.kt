/*
 * Holds one lambda that draws the themes card as onboarding shows it, once the result is in, with a choose callback
 * that does nothing.
 */
package com.bravitro.engine.client.render

import androidx.compose.runtime.Composable
import com.bravitro.engine.client.screens.ThemesCard

// Composable content shown by the onboarding flow review.
object OnboardingFlowReviewSingletons {
    val onboardingFlowLambda: @Composable () -> Unit = {
        ThemesCard(hasResult = true, onChoose = {})
    }
}
