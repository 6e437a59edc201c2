package com.bravitro.engine.client.render

import java.io.File

/**
 * A titled list of cells: the title, and per cell a [File] paired with a string.
 */
class TitledFileList(
    val title: String,
    val cells: List<Pair<File, String>>,
)
