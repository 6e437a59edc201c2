package com.bravitro.engine.client.render

/**
 * A titled strip of [cells].
 *
 * @param shrink the shrink factor for this strip's cells; defaults to 1.
 */
class ScreenshotSection(
  val title: String,
  val cells: List<ScreenshotCell>,
  val shrink: Double = 1.0,
)
