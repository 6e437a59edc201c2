/*
 * Holds one onboarding page's settings and derives its label and tracking name from
 * pictureScreens.
 */
package com.bravitro.engine.client.render

import com.bravitro.engine.api.i18n.Language

class OnboardingPage(
    val index: Int,
    val layout: DeviceProfile3,
    val scale: Float,
    val device: Language,
    private val dark: Boolean
) {
    val isDark: Boolean get() = dark

    /**
     * Numbering is one-based: index 0, not dark, yields "onboarding-1-<label>-light".
     */
    val trackingName get() = "onboarding-${index + 1}-${pictureScreens[index]}-${if (dark) "dark" else "light"}"
    val label get() = pictureScreens[index]
}
