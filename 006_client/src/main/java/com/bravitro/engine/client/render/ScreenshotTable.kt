package com.bravitro.engine.client.render

import java.io.File

/** A document table whose cells are captioned screenshots instead of text. */
class ScreenshotTable(
    val title: String,
    val cells: List<Pair<File, String>>, // (screenshot, caption)
)
