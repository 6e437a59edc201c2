package com.bravitro.engine.client.render

import java.io.File

/**
 * A titled list of cells: the title, and per cell a [File] paired with a string.
 */
class TitledFileList(
    val title: String,
    val cells: List<Pair<File, String>>,
)

/**
 * Writes [lists] as one contact sheet into [file]: one titled row per list, its cells captioned and
 * drawn at [multiplier] of their size ([renderSheet] draws it; a list without cells gets no row).
 */
fun writeSheetExport(lists: List<TitledFileList>, multiplier: Double, file: File) {
    renderSheet(lists.map { list -> ScreenshotSection(list.title, list.cells.map { (image, caption) -> ScreenshotCell(image, caption) }, multiplier) }, file)
}
