/*
 * Runs one export and then turns its outcome into controller events. The flag picks the shared or
 * private path, and it also picks how the result is reported. Both reporting steps are skipped
 * once another account has become active on the session.
 */
package com.bravitro.engine.client.screens

import co.touchlab.kermit.Logger
import com.bravitro.engine.client.notice2.Alert
import com.bravitro.engine.client.notice2.Messages
import com.bravitro.engine.client.notice2.NoticeLevel
import com.bravitro.engine.client.platform.ExportResult
import com.bravitro.engine.client.platform.FileExporter
import com.bravitro.engine.client.strings.UiString
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope

/**
 * Background job for exporting image bytes, either through the shared or the private export
 * path. Outcomes and failures are reported to the controller only while its account is still
 * the active one.
 */
internal class ImageExportJob(
    private val flag: Boolean,
    private val exporter: FileExporter,
    private val deliverable: ImageDeliverable,
    private val key: String,
    private val controller: ImageGenerationController,
    private val label: String,
) {

    suspend fun evaluate(scope: CoroutineScope) {
        try {
            // Both paths get the same bytes, key and MIME type; only the exporter method differs.
            val result = if (flag) {
                exporter.exportShared(deliverable.data, key, deliverable.mimeType)
            } else {
                exporter.exportPrivate(deliverable.data, key, deliverable.mimeType)
            }
            // Report only while this controller is still the active account.
            if (controller.session.activeAccountId != controller.accountId) return
            // The exporter's own mapper interprets shared results; a null mapping means nothing is
            // logged.
            if (flag) {
                exporter.resultMapper().map(result)?.let { (level, message) ->
                    controller.logEvent(level, message)
                }
            } else if (result is ExportResult.Failed) {
                controller.logEvent(NoticeLevel.Error, Alert.Text(result.message))
            } else if (result == ExportResult.Denied) {
                controller.logEvent(NoticeLevel.Error, Messages.textOf(UiString.IMAGE_SHARE_PREPARE_FAILED))
            }
        } catch (e: Exception) {
            // Cancellation is rethrown so the coroutine stops instead of the stop being logged as
            // an export failure.
            if (e is CancellationException) throw e
            Logger.w("[IMAGE-EXPORT] $label failed: ${e::class.simpleName}: ${e.message}")
            // The failure is always written to the log, but it reaches the controller only under
            // the same active-account check.
            if (controller.session.activeAccountId == controller.accountId) {
                controller.reportError(e)
            }
        }
    }
}
