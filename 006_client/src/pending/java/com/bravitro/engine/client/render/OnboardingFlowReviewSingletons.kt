/*
 * Holds one lambda that draws ThemesCardContent in onboarding mode with a dismiss callback that
 * does nothing.
 */
package com.bravitro.engine.client.render

import androidx.compose.runtime.Composable
import com.bravitro.engine.client.screens.ThemesCardContent

// Composable content shown by the onboarding flow review.
object OnboardingFlowReviewSingletons {
    val onboardingFlowLambda: @Composable () -> Unit = {
        ThemesCardContent(isOnboarding = true, onDismiss = {})
    }
}
