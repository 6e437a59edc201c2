package com.bravitro.engine.client.render

/** An onboarding tagline option in a light or dark variant. */
class OnboardingTagline(
  /** Zero-based option index. */
  val option: Int,
  /** Whether the dark variant is used. */
  val dark: Boolean,
) {
  /** The string key for this option and theme. */
  fun taglineKey(): String = "onboarding-tagline-${option + 1}-${if (dark) "dark" else "light"}"
}
