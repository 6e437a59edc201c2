/*
 * Builds one-based tags for zero-based onboarding tagline picks.
 */
package com.bravitro.engine.client.render

/** A zero-based onboarding tagline pick and its theme, identified by a tag
 * such as `onboarding-tagline-1-dark`. */
class OnboardingTagline(val option: Int, val dark: Boolean) {
    /**
     * Option 2 with dark false gives onboarding-tagline-3-light.
     */
    fun toTag(): String = "onboarding-tagline-${option + 1}-${if (dark) "dark" else "light"}"
}
