package com.bravitro.engine.client.render

import com.bravitro.engine.api.locale.Language

/**
 * One page of the onboarding tour, with the layout it is drawn in, the scale it is drawn at,
 * its language and its theme.
 */
public class OnboardingPage(
  public val index: Int,
  public val content: DeviceLayout,
  public val scale: Float,
  public val icon: Language,
  public val dark: Boolean,
) {
  /** The name of this tour page's shot: its number, picture name and theme. */
  public val route: String
    get() {
      // The shot name numbers pages from one, so index 0 gives "onboarding-1-…". Both index + 1
      // and the picture lookup need index within pictureScreens.
      val theme = if (dark) "dark" else "light"
      // Index 2 on a dark page gives "onboarding-3-<third picture name>-dark"; an index past the
      // list throws.
      return "onboarding-${index + 1}-${pictureScreens[index]}-$theme"
    }

  /** The page's picture name. */
  public val label: String
    get() = pictureScreens[index]
}
