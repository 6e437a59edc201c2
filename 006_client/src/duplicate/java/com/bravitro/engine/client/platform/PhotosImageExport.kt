package com.bravitro.engine.client.platform

import com.bravitro.engine.client.strings.DefaultStrings
import com.bravitro.engine.client.strings.UiString

/**
 * [FileExporter] for app-image export that hands the bytes to the Mac bridge
 * through a temporary file.
 *
 * Dependencies routed through singletons:
 *
 *  - [com.bravitro.engine.client.platform.MacBridgeProvider] for the bridge calls.
 */
internal object PhotosImageExport : FileExporter {
    override val destination: SaveTarget = SaveTarget.PHOTOS

    /**
     * Always true; the bridge check is made when rememberPlatformImageExport chooses this
     * exporter.
     */
    override val isAvailable: Boolean = true

    override val supportsCopy: Boolean = true

    /**
     * Exports the bytes through the bridge.
     *
     * Returns:
     *
     *  - [ExportResult.Completed] for bridge result 0.
     *  - [ExportResult.Cancelled] for bridge result 1.
     *  - [ExportResult.Denied] for bridge result 2.
     *  - [ExportResult.Failed] for any other result.
     */
    override suspend fun export(bytes: ByteArray, filename: String, mime: String): ExportResult =
        exportImage(bytes, filename, saveCopy = false)

    /**
     * Copy variant of [export]; failures report the destination's own failure message.
     */
    override suspend fun exportWithCopy(bytes: ByteArray, filename: String, mime: String): ExportResult =
        exportImage(bytes, filename, saveCopy = true)

    /**
     * Both entry points share this path; saveCopy goes to the bridge and also picks the failure
     * message: the destination's failure text for copies, the share-prepare text otherwise.
     */
    private suspend fun exportImage(bytes: ByteArray, filename: String, saveCopy: Boolean): ExportResult =
        when (
            MacBridgeProvider.exportViaTempFile(filename, bytes) { path ->
                MacBridgeProvider.exportFromPath(path, saveCopy)
            }
        ) {
            // Codes 0 to 2 match the ExportResult codes; any other value becomes Failed.
            0 -> ExportResult.Completed
            1 -> ExportResult.Cancelled
            2 -> ExportResult.Denied
            else ->
                ExportResult.Failed(
                    DefaultStrings.text(
                        if (saveCopy) destination.failure
                        else UiString.IMAGE_SHARE_PREPARE_FAILED,
                    ),
                )
        }
}
