/*
 * Exports an item's bytes as a file and reduces every outcome to either silence or one failure
 * message. Thrown errors and reported failures both end up as a failed export result, so a single
 * branch decides where the message goes.
 */
package com.bravitro.engine.client.screens

import com.bravitro.engine.client.platform.ExportResult
import com.bravitro.engine.client.platform.FileExporter
import com.bravitro.engine.client.strings.StringResolver
import com.bravitro.engine.client.strings.UiString
import com.bravitro.engine.client.notice2.MediaGenerationRecord
import com.bravitro.engine.client.notice2.Notice
import com.bravitro.engine.client.ui.notices.NoticeBody
import com.bravitro.engine.client.notice2.NoticeLevel
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope

/**
 * Exports the item for sharing. On failure the message goes to the handler,
 * or is posted as an error notice when there is no handler.
 */
class ShareFailureCoroutine(
    private val exporter: FileExporter,
    private val item: ImageDeliverable,
    private val resolver: StringResolver,
    private val handler: AudioActionHandler?,
    private val record: MediaGenerationRecord,
    private val tag: String,
) {
    suspend fun startCoroutine(scope: CoroutineScope) {
        // Cancellation is rethrown so the coroutine still stops when cancelled. Every other
        // throwable becomes a failed result.
        val outcome = runCatching {
            // The file name is the text after the last slash, so "out/a.png" gives "a.png". A path
            // with no slash is used whole.
            exporter.export(item.data, item.path.substringAfterLast('/'), item.mimeType)
        }.onFailure { e ->
            if (e is CancellationException) throw e
        }.getOrElse {
            // A thrown error with a null message falls back to the resolved share-prepare-failed
            // string.
            ExportResult.Failed(
                it.message
                    ?: resolver.resolve(UiString.IMAGE_SHARE_PREPARE_FAILED),
            )
        }
        // Any result that is not Failed, such as a finished export, returns here with nothing
        // shown.
        val failure = outcome as? ExportResult.Failed ?: return
        if (handler != null) {
            handler.showError(failure.message)
        } else {
            // The notice id embeds the tag, and the notice keeps Error level while taking the
            // Warning level's auto-dismiss time.
            record.enqueue(
                Notice(
                    id = "audio.share:$tag",
                    level = NoticeLevel.Error,
                    alert = NoticeBody.Alert(failure.message),
                    autoDismissMs = NoticeLevel.Warning.autoDismissMs,
                ),
            )
        }
    }
}
