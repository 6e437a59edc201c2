package com.bravitro.engine.client.platform

import com.bravitro.engine.client.screens.MediaFile

/**
 * Shares [items] one after another (each [MediaFile.path] is the file name); before each item after
 * the first, [shouldContinue] must hold. Stops at the first item that does not complete.
 */
suspend fun ShareTarget.share(items: List<MediaFile>, shouldContinue: () -> Boolean): SavedAll {
    var count = 0
    var last: ExportResult = ExportResult.Completed
    for (item in items) {
        if (count > 0 && !shouldContinue()) return SavedAll(count, ExportResult.Cancelled)
        last = shareBytes(item.bytes, item.path, item.mimeType).toExportResult()
        if (last != ExportResult.Completed) break
        count++
    }
    return SavedAll(count, last)
}

/** Saves [items] one after another; the outcome of the first that does not complete, else Completed. */
suspend fun ShareTarget.save(items: List<MediaFile>): ExportResult {
    for (item in items) {
        val result = saveBytes(item.bytes, item.path, item.mimeType).toExportResult()
        if (result != ExportResult.Completed) return result
    }
    return ExportResult.Completed
}

private fun ShareResult.toExportResult(): ExportResult = when (this) {
    ShareResult.Completed -> ExportResult.Completed
    ShareResult.Cancelled -> ExportResult.Cancelled
    ShareResult.Denied -> ExportResult.Denied
    ShareResult.HandedOff -> ExportResult.HandedOff
    is ShareResult.Failed -> ExportResult.Failed(message)
}
