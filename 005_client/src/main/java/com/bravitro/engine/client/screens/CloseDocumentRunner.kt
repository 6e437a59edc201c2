package com.bravitro.engine.client.screens

import co.touchlab.kermit.Logger
import com.bravitro.engine.client.platform.defaultDispatcher
import com.bravitro.engine.client.platform.PdfPageRenderer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.withContext

/**
 * Releases a [PdfPageRenderer] once the job still using it has finished. Runs non-cancellable on the
 * shared [DispatcherHolder] dispatcher; a failing close is only logged.
 */
internal class CloseDocumentRunner(
    private val previousJob: Job?,
    private val renderer: PdfPageRenderer,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // NonCancellable keeps the join and close running even when the caller is cancelled, so
        // the renderer is still released.
        withContext(NonCancellable + defaultDispatcher) {
            // Waiting here keeps the renderer open until the job still using it has finished.
            previousJob?.join()
            runCatching { renderer.close() }.onFailure { e ->
                Logger.withTag("FilePreview").w(e) { "PDF preview not closed cleanly: ${e.message}" }
            }
        }
    }
}
