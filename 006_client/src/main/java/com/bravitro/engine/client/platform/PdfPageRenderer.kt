/*
 * Renders pages of an in-memory PDF into Compose bitmaps with PDFBox, one page per call. The
 * constructor parses the bytes once. renderPage and close then share the document under a single
 * lock, so renders run one at a time and close waits for any render in progress.
 */
package com.bravitro.engine.client.platform

import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.toComposeImageBitmap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.apache.pdfbox.Loader
import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.rendering.ImageType
import org.apache.pdfbox.rendering.PDFRenderer
import kotlin.math.min

/**
 * Wraps a PDFBox `PDDocument` + `PDFRenderer` so the UI layer can pull
 * pages as Compose `ImageBitmap`s without depending on PDFBox types.
 *
 * Render-on-demand keeps memory bounded; we never hold every page in RAM
 * at once.
 */
class PdfPageRenderer(bytes: ByteArray) {
    /**
     * Parsing happens during construction, so unreadable bytes make the constructor throw.
     */
    private val document: PDDocument = Loader.loadPDF(bytes)
    private val renderer = PDFRenderer(document)

    /** Total page count of the loaded document. */
    val pageCount: Int = document.numberOfPages

    /**
     * Render the page at [pageIndex] (0-based) into a Compose `ImageBitmap`
     * on Dispatchers.Default.
     *
     * The scale factor fits the page's CropBox width to `targetWidthPx`,
     * capped so the rendered height stays within 4096 px.
     */
    suspend fun renderPage(pageIndex: Int, targetWidthPx: Int): ImageBitmap =
        withContext(Dispatchers.Default) {
            // The lock serializes renders dispatched on the shared Default pool and keeps close
            // from running in the middle of one.
            synchronized(document) {
                val page = document.getPage(pageIndex)
                val cropBox = page.cropBox
                // A 612x792 page with target 1224 px gives min(2.0, 5.17) = 2.0; a 600x10000 page
                // with target 1200 gives min(2.0, 0.41) = 0.41, so its height stays at 4096 px.
                val scale = min(
                    targetWidthPx / cropBox.width,
                    MAX_PDF_BOX_DIMENSION_PX / cropBox.height,
                )
                val image = renderer.renderImage(pageIndex, scale, ImageType.RGB)
                image.toComposeImageBitmap()
            }
        }

    /** Release the underlying PDDocument. */
    fun close() {
        synchronized(document) { document.close() }
    }

    companion object {
        /**
         * Used only as the height bound in the scale calculation.
         */
        private const val MAX_PDF_BOX_DIMENSION_PX: Float = 4096f
    }
}
