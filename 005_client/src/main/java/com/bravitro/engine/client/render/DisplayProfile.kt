package com.bravitro.engine.client.render

/**
 * A display profile: logical size and density.
 *
 * @property id The profile identity.
 * @property widthDp The logical display width in DP.
 * @property heightDp The logical display height in DP.
 * @property density The display scale.
 */
internal class DisplayProfile(
  val id: String,
  val widthDp: Int,
  val heightDp: Int,
  val density: Float,
)
