package com.bravitro.engine.client.screens

import com.bravitro.engine.client.platform.defaultDispatcher
import com.bravitro.engine.client.platform.PdfPageRenderer
import com.bravitro.engine.client.strings.UiText
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.withContext

/**
 * Renders a PDF page image on the shared [DispatcherHolder] dispatcher after the previous job has
 * finished. Updates state with a [ContentState.Pdf] holding the decoded
 * [androidx.compose.ui.graphics.ImageBitmap], or an unavailable state when rendering fails.
 */
internal class LoadPagePreviewAction(
    private val previousJob: Job?,
    private val viewModel: PreviewViewModel,
    private val page: Int,
    private val renderer: PdfPageRenderer,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Waiting first keeps page renders in order, so an older page cannot replace a newer one.
        previousJob?.join()
        try {
            val imageBitmap = withContext(defaultDispatcher) {
                renderer.renderPage(page, targetWidthPx = 1600)
            }
            // State is written only after rendering succeeds; a failure leaves the previous page
            // out of this update.
            viewModel.mutableState.value = ContentState.Pdf(
                page = page,
                count = renderer.pageCount,
                bitmap = imageBitmap,
            )
        } catch (e: Exception) {
            // Cancellation must propagate rather than be shown as a render failure, or a cancelled
            // load would overwrite state with an unavailable message.
            if (e is CancellationException) throw e
            viewModel.mutableState.value = ContentState.Unavailable(
                e.message ?: viewModel.strings.get(UiText.FILE_PREVIEW_PDF_PAGE_FAILED)
            )
        }
    }
}
