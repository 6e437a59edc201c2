/*
 * Gathers each frame's image from the controller's image pipeline, first from the pages already
 * held and otherwise by requesting it and waiting for it to appear. It then either shares or saves
 * the gathered files through the export target. Frames that never arrive are dropped and counted,
 * and that count becomes a warning appended to the outcome notice. Errors other than cancellation
 * are logged, and they are reported only while the controller's account is still current.
 */
package com.bravitro.engine.client.screens

import co.touchlab.kermit.Logger
import com.bravitro.engine.client.notice2.Alert
import com.bravitro.engine.client.notice2.NoticeLevel
import com.bravitro.engine.client.platform.ExportResult
import com.bravitro.engine.client.platform.ShareTarget
import com.bravitro.engine.client.platform.save
import com.bravitro.engine.client.platform.share
import com.bravitro.engine.client.strings.UiString
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.withTimeoutOrNull

/** Saves or shares the frames of one series through [ShareTarget] and reports the outcome on [controller]. */
internal class SeriesExportTask(
    private val sourceFrames: List<SeriesFrameView>,
    private val seriesName: String,
    private val controller: ImageGenerationController,
    private val preferFailure: Boolean,
    private val exporter: ShareTarget,
) {
    suspend fun run() {
        try {
            // withTimeoutOrNull yields null when a frame does not arrive in time, so mapNotNull
            // silently drops it here instead of failing the whole export.
            val items = sourceFrames.mapNotNull { frame ->
                controller.imagePipeline.pages.value[frame.operationId] ?: run {
                    // Not on this device yet: request it and wait up to 15 s for it to arrive.
                    controller.imagePipeline.request(frame.operationId, frame.artifacts)
                    withTimeoutOrNull(15_000) { controller.imagePipeline.pages.mapNotNull { it[frame.operationId] }.first() }
                }
            }.map { MediaFile(it.bytes, it.path.substringAfterLast('/'), it.mimeType) }
            // For example, if 5 frames are requested and 3 arrive, missing is 2.
            val missing = sourceFrames.size - items.size
            if (missing > 0) Logger.w("[IMAGE-EXPORT] series $seriesName: $missing of ${sourceFrames.size} frames not on this device")
            if (items.isEmpty()) {
                // No frame available: report the share failure text when sharing,
                // otherwise the preparation error.
                controller.logEvent(
                    NoticeLevel.Error,
                    Alert.Label(
                        if (preferFailure) exporter.labels.failure
                        else UiString.IMAGE_SHARE_PREPARE_FAILED,
                    ),
                )
                return
            }
            // This notice is only attached to outcomes that otherwise succeeded, turning them into
            // warnings.
            val leftOut = if (missing > 0) Alert.CountNotice(UiString.SERIES_FRAMES_LEFT_OUT, missing) else null
            if (preferFailure) {
                // Sharing only goes on, and is only reported, while this controller's account is still the signed-in one.
                val outcome = exporter.share(items) { controller.isAccountCurrent }
                // An account change during sharing suppresses every notice.
                if (!controller.isAccountCurrent) return
                val result = outcome.last
                if (result == ExportResult.Completed) {
                    // A completed share with saved = 3 and 2 frames left out gives three parts
                    // (the count, the optional several-items label and the left-out notice) at
                    // Warning level.
                    val parts = listOfNotNull(
                        Alert.CountNotice(exporter.labels.allSaved, outcome.saved),
                        exporter.labels.allowSeveral?.takeIf { outcome.saved > 1 }?.let { Alert.Label(it) },
                        leftOut,
                    )
                    val level = if (leftOut != null) NoticeLevel.Warning else NoticeLevel.Success
                    // A lone part is logged as is; several parts are rendered to text and joined
                    // with spaces.
                    controller.logEvent(level, parts.singleOrNull() ?: Alert.Text(parts.joinToString(" ") { it.text(controller.resources) }))
                    return
                }
                // Other share results become a notice only when the labels map them to a status;
                // null means nothing is shown.
                exporter.labels.toStatus(result)?.let { (level, alert) -> controller.logEvent(level, alert) }
            } else {
                handleResult(exporter.save(items), leftOut = leftOut)
            }
        } catch (e: Exception) {
            // Cancellation is rethrown so coroutine cancellation still propagates instead of being
            // reported as an export failure.
            if (e is kotlinx.coroutines.CancellationException) throw e
            Logger.w("[IMAGE-EXPORT] series ${seriesName} failed: ${e::class.simpleName}: ${e.message}")
            if (controller.isAccountCurrent) controller.reportFailure(e)
        }
    }

    /**
     * On the save path, a cancelled save shows nothing, and any result not matched above only
     * reports left-out frames.
     */
    private fun handleResult(result: ExportResult, leftOut: Alert.CountNotice?) {
        when (result) {
            is ExportResult.Failed -> controller.logEvent(NoticeLevel.Error, Alert.Text(result.message))
            ExportResult.Denied -> controller.logEvent(NoticeLevel.Error, Alert.Label(UiString.IMAGE_SHARE_PREPARE_FAILED))
            ExportResult.Cancelled -> Unit
            else -> leftOut?.let { controller.logEvent(NoticeLevel.Warning, it) }
        }
    }
}
