package com.bravitro.engine.client.render

import com.bravitro.engine.api.i18n.Language

// One evaluated onboarding or sign-in destination × layout spec; buildKey uses a 1-based index.
internal class ScreenVariant(
    val width: Int,
    val scale: Float,
    val direction: Language,
    val dark: Boolean,
    val index: Int?,                             // 0-based onboarding index, null for sign-in steps
    val signin: AuthStep?,                       // required when index == null
    val prefix: String = "first-",
) {
    val buildKey: String
        get() {
            val idx = index
            // Index 0 gives onboarding-1. When index and signin are both null, the !! throws
            // NullPointerException.
            return if (idx != null) "onboarding-${idx + 1}" else "signin-${signin!!.id}"
        }

    val fullKey: String
        get() = "${prefix}${buildKey}${if (dark) "-dark" else "-light"}"

    val describe: String
        get() {
            val dir = if (direction == Language.ARABIC) "rtl-" else ""
            // Uses the literal first-, not prefix. For example, RTL, width 360, scale 2.0 and dark
            // give first-rtl-w360-s2.0-dark.
            return "first-${dir}w$width-s$scale${if (dark) "-dark" else "-light"}"
        }
}
