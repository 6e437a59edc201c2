package com.bravitro.engine.client.render

import com.bravitro.engine.api.i18n.Language

/**
 * One preview viewpoint: a width, a density scale, a language and a theme, for either an
 * onboarding step or a sign-in step.
 */
class PreviewSpec(
    val width: Int,
    val scale: Float,
    val language: Language,
    val dark: Boolean,
    val onboardingStep: Int?,
    val signInStep: SignInStep?,
    private val prefix: String = "first-",
) {
    /**
     * Step identifier: `onboarding-(N+1)` for onboarding step N, otherwise `signin-` plus the
     * [SignInStep]'s id. The onboarding branch takes precedence.
     */
    fun stepKey(): String = when {
        // Steps are stored from 0 but shown from 1, so step 0 becomes onboarding-1. With neither
        // step set this throws.
        onboardingStep != null -> "onboarding-${onboardingStep + 1}"
        else -> "signin-${signInStep!!.id}"
    }

    /**
     * Unlike fileLabel, this uses the constructor prefix, so a different prefix changes only this
     * key.
     */
    fun fileKey(): String = "$prefix${stepKey()}-${if (dark) "dark" else "light"}"

    /**
     * Label built from width, scale and theme, with an `rtl-` marker for the right-to-left
     * language; it always starts with `first-`.
     */
    fun fileLabel(): String =
        "first-${if (language == Language.ARABIC) "rtl-" else ""}w$width-s$scale" +
            "-${if (dark) "dark" else "light"}"
}
