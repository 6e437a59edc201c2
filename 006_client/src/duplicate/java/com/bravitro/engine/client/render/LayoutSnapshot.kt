/*
 * Stores a rendered composer's vertical px bounds and a caption in the bounds file that
 * ScreenStripRenderer.boundsFileFor locates for a capture, and reads them back. Both sides use
 * that same lookup, so a load after writeReport for the same capture file sees what was written.
 * Without a prior write, load returns null.
 */
package com.bravitro.engine.client.render

import androidx.compose.ui.geometry.Rect
import java.io.File

/**
 * Vertical bounds and caption of a captured composable, stored as lines in a file beside the
 * capture.
 *
 * @property top vertical px offset of the top of the bounds.
 * @property bottom vertical px offset of the bottom of the bounds.
 * @property caption the report's caption line; empty when the file has none.
 */
internal class LayoutSnapshot(val top: Int, val bottom: Int, val caption: String) {
    companion object {
        /**
         * Writes the top and bottom of [screenRect] and a caption line with the composer height
         * and field width in dp to the bounds file beside [file].
         *
         * @param file The capture file the bounds belong to.
         * @param screenRect The bounds of the rendered composer.
         * @param screenField The bounds of the field, or null for a zero width.
         * @param density The divisor converting px to dp.
         * @param fixtureKey Optional text appended to the caption line.
         */
        fun writeReport(
            file: File,
            screenRect: Rect,
            screenField: Rect?,
            density: Float,
            fixtureKey: String?,
        ) {
            // Composer height in px over density, e.g. top 100, bottom 340, density 2 gives 120.0
            // dp.
            val composerDp = (screenRect.bottom - screenRect.top) / density
            // With no field, 0f is divided, so the caption reads "field 0.0 dp".
            val fieldDp = (screenField?.let { it.right - it.left } ?: 0f) / density
            // A null key adds nothing, so the caption ends at "dp".
            val keySuffix = fixtureKey?.let { " · $it" } ?: ""
            // toInt truncates toward zero, so a top of 100.7 is stored as 100. The lines are
            // joined without a trailing newline.
            ScreenStripRenderer.boundsFileFor(file).writeText(
                listOf(
                    screenRect.top.toInt(),
                    screenRect.bottom.toInt(),
                    "composer $composerDp dp, field $fieldDp dp$keySuffix",
                ).joinToString("\n"),
            )
        }

        /**
         * Reads the bounds written beside [bitmapFile], or returns null if there is no such file.
         *
         * @param bitmapFile The capture file the bounds belong to.
         */
        fun load(bitmapFile: File): LayoutSnapshot? {
            val file = ScreenStripRenderer.boundsFileFor(bitmapFile).takeIf { it.isFile } ?: return null
            val lines = file.readLines()
            // This relies on the first two lines being integers, as writeReport writes them. A
            // third line, when present, becomes the caption.
            return LayoutSnapshot(
                top = lines[0].toInt(),
                bottom = lines[1].toInt(),
                caption = if (lines.size > 2) lines[2] else "",
            )
        }
    }
}
