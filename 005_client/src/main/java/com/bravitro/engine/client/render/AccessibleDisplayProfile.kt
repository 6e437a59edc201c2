package com.bravitro.engine.client.render

/**
 * A display profile with a font scale.
 *
 * @property id The profile identity.
 * @property widthDp The logical display width in DP.
 * @property heightDp The logical display height in DP.
 * @property fontScale The logical font scale.
 */
internal class AccessibleDisplayProfile(
  val id: String,
  val widthDp: Int,
  val heightDp: Int,
  val fontScale: Float,
)
