package com.bravitro.engine.client.platform

/**
 * A platform's picture exporter: the destination it saves to, whether it is there, and its two
 * export calls (the plain one, and the one that keeps a copy at [destination]).
 */
interface FileExporter {
    val destination: SaveTarget
    val isAvailable: Boolean
    val supportsCopy: Boolean

    suspend fun export(bytes: ByteArray, filename: String, mime: String): ExportResult

    suspend fun exportWithCopy(bytes: ByteArray, filename: String, mime: String): ExportResult
}
