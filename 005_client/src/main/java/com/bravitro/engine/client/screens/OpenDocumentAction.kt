/*
 * Wraps creation of a PdfPageRenderer from in-memory PDF bytes as a suspend function taking a
 * coroutine scope.
 */
package com.bravitro.engine.client.screens

import com.bravitro.engine.client.platform.PdfPageRenderer
import kotlinx.coroutines.CoroutineScope

/**
 * Opens a [PdfPageRenderer] for the given PDF bytes.
 */
internal class OpenDocumentAction(
    private val bytes: ByteArray,
) : suspend (CoroutineScope) -> PdfPageRenderer {
    override suspend fun invoke(scope: CoroutineScope): PdfPageRenderer {
        // Construction runs on the caller's dispatcher, and the renderer is returned open; closing
        // it is left to the caller.
        return PdfPageRenderer(bytes)
    }
}
