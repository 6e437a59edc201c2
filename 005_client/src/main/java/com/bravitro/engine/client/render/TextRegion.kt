package com.bravitro.engine.client.render

import androidx.compose.ui.geometry.Rect
import java.io.File

/** The measured extent of a node's text inside the composer viewport. */
public class TextRegion(
    /** Top of the measured region. */
    public val top: Int,
    /** Bottom of the measured region. */
    public val bottom: Int,
    /** Free-form measurement caption; empty when the metrics file has none. */
    public val caption: String,
) {
    public companion object {
        /**
         * Persists a region beside its PNG frame: the node's top and bottom rows, then a caption
         * with the node height and the viewport width in dp (0 when there is no viewport).
         */
        public fun writeMetrics(
            artifactOutput: File,
            node: Rect,
            viewport: Rect?,
            density: Float,
            measurementSummary: String?,
        ) {
            // Line order is the file format: top, bottom, then caption; readFrom parses the first
            // two as Int by position. Example: node height 96 px at density 2 gives "composer 48.0
            // dp".
            boundsFile(artifactOutput).writeText(listOf(
                node.top.toInt(),
                node.bottom.toInt(),
                "composer ${node.height / density} dp, field ${(viewport?.width ?: 0f) / density} dp" +
                    measurementSummary?.let { " · $it" }.orEmpty(),
            ).joinToString("\n"))
        }

        /** Reads a region written beside a PNG frame, or null when there is no metrics file. */
        public fun readFrom(artifactOutput: File): TextRegion? {
            // A missing or non-file path yields null rather than an exception.
            val boundsFile = boundsFile(artifactOutput).takeIf(File::isFile) ?: return null
            // Fewer than two lines, or a non-integer first or second line, throws here.
            val lines = boundsFile.readLines()
            return TextRegion(
                top = lines[0].toInt(),
                bottom = lines[1].toInt(),
                caption = lines.getOrElse(2) { "" },
            )
        }

        @JvmField
        public var version: Int = 0
    }

}
