/*
 * Adapts a native image export to the ShareTarget contract. Share and save both hand the bytes to
 * NativeExportBridge.withBytesFile and pass the resulting path to its exportImage. They differ
 * only in the saveToPhotos flag. The bridge's integer code becomes a ShareResult, and the flag
 * picks the failure message.
 */
package com.bravitro.engine.client.platform

import com.bravitro.engine.client.strings.DefaultStrings
import com.bravitro.engine.client.strings.UiText

/** Image share/save target that hands the bytes to [NativeExportBridge]. */
internal object ImageExporter : ShareTarget {
    /**
     * Availability and enablement both follow the macOS check, so elsewhere this target is neither
     * offered nor usable.
     */
    override val isAvailable: Boolean = NativeExportBridge.isMacOs
    override val isEnabled: Boolean = NativeExportBridge.isMacOs
    /** saveBytes saves to Photos. */
    override val labels: SaveTarget = SaveTarget.PHOTOS

    override suspend fun shareBytes(
        bytes: ByteArray,
        fileName: String,
        mimeType: String,
    ): ShareResult = exportImage(bytes, fileName, saveToPhotos = false)

    override suspend fun saveBytes(
        bytes: ByteArray,
        fileName: String,
        mimeType: String,
    ): ShareResult = exportImage(bytes, fileName, saveToPhotos = true)

    private suspend fun exportImage(
        bytes: ByteArray,
        fileName: String,
        saveToPhotos: Boolean,
    ): ShareResult {
        // Codes 0, 1 and 2 map to completed, cancelled and denied; any other code, such as 3 or
        // -1, becomes a failure.
        return when (
            NativeExportBridge.withBytesFile(fileName, bytes) { path ->
                NativeExportBridge.exportImage(path, saveToPhotos)
            }
        ) {
            0 -> ShareResult.Completed
            1 -> ShareResult.Cancelled
            2 -> ShareResult.Denied
            else ->
                ShareResult.Failed(
                    DefaultStrings.get(
                        if (saveToPhotos) {
                            UiText.IMAGE_SAVE_TO_PHOTOS_FAILED
                        } else {
                            UiText.IMAGE_SHARE_PREPARE_FAILED
                        },
                    ),
                )
        }
    }
}
