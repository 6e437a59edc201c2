/*
 * Holds one onboarding page's settings and derives its label and tracking name from
 * pictureScreens.
 */
package com.bravitro.engine.client.render

import com.bravitro.engine.api.i18n.Language
import com.bravitro.engine.client.render.component.ComponentFactory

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

// (Moved here from the waiting OnboardingReview.kt, whose page list this is; its languages wait there.)
/** File/log slug for the picture page, which is not a [ComponentFactory] screen. */
private const val PICTURES = "pictures"

/** One entry per captured page: the factory's screens, then the picture page. */
internal val pictureScreens: List<String> = ComponentFactory.screenNames + PICTURES
