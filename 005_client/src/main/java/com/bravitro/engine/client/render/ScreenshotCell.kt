package com.bravitro.engine.client.render

import java.io.File

/**
 * One screenshot: its [file], its [caption], and the optional [top] and
 * [bottom] values, which default to null.
 */
class ScreenshotCell(
  val file: File,
  val caption: String,
  val top: Int? = null,
  val bottom: Int? = null,
)
