/*
 * Reads a file's bytes through a new MirrorClient and returns null when there is no entry, the
 * entry is too large, or the read fails; failures are logged with only the exception class name.
 */
package com.bravitro.engine.client.screens

import com.bravitro.engine.client.mirror.MirrorClient2
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope

internal class ThumbnailReader(private val path: String, private val session: ChatViewModel) {
    suspend fun readThumbnail(scope: CoroutineScope): ByteArray? = runCatching {
        val reader = MirrorClient2()
        val entry = reader.readText(path) ?: return@runCatching null
        // Entries larger than 32 MiB are not read.
        if (entry.sizeBytes > 33_554_432L) return@runCatching null
        reader.readBytes(path)
    }.onFailure { error ->
        if (error is CancellationException) throw error
        session.logger().w { "[ATTACH] thumbnail not read: ${error::class.simpleName}" }
    }.getOrNull()
}
