/*
 * Loads the PDF bytes once with PDFBox and renders single pages into Compose bitmaps on the
 * default dispatcher. Every render and the close call lock the same document, so they never run at
 * the same time.
 */
package com.bravitro.engine.client.platform

import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.toComposeImageBitmap
import kotlin.jvm.JvmField
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.apache.pdfbox.Loader
import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.rendering.ImageType
import org.apache.pdfbox.rendering.PDFRenderer

internal actual class PdfPageRenderer actual constructor(bytes: ByteArray) {
    actual companion object {
        @JvmField
        actual val PARALLELISM: Int = 8
    }

    private val document: PDDocument = Loader.loadPDF(bytes)
    private val renderer = PDFRenderer(document)

    actual val pageCount: Int = document.numberOfPages

    actual suspend fun renderPage(pageIndex: Int, targetWidth: Int): ImageBitmap =
        withContext(Dispatchers.Default) {
            // Guard the shared document against concurrent renders and closing.
            synchronized(document) {
                val page = document.getPage(pageIndex)
                val box = page.cropBox
                // Dividing an Int by the Float box width gives a Float scale. For example, a
                // 612×792 crop box at targetWidth 1224 gives 2.0, which is below the height cap of
                // 4096/792 ≈ 5.17, so the image comes out at 1224×1584.
                val widthScale = targetWidth / box.width

                // Cap the rendered page height at 4096 pixels.
                val scale = minOf(widthScale, 4096f / box.height)

                renderer.renderImage(pageIndex, scale, ImageType.RGB).toComposeImageBitmap()
            }
        }

    actual fun close() {
        synchronized(document) { document.close() }
    }
}
