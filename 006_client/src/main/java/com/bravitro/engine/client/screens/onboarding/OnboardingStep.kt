/*
 * Lists the wizard steps in order and marks the four that belong to the paged tour.
 */
package com.bravitro.engine.client.screens.onboarding

enum class OnboardingStep(val tourStep: Boolean) {
    Welcome(tourStep = true),
    Pictures(tourStep = true),
    Pages(tourStep = true),
    Sources(tourStep = true),
    Task(tourStep = false),
    Request(tourStep = false),
}
