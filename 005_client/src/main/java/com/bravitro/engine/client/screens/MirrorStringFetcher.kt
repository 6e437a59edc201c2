package com.bravitro.engine.client.screens

import com.bravitro.engine.client.mirror.HexDigest
import com.bravitro.engine.client.mirror.MirrorClient2
import kotlinx.coroutines.CoroutineScope

internal class MirrorStringFetcher(private val path: String) : suspend (CoroutineScope) -> String? {
    // Yields null when the mirror has nothing stored for the path.
    override suspend fun invoke(scope: CoroutineScope): String? =
        if (MirrorClient2().exists(path))
            /**
             * Checks existence before reading, then returns the stored bytes hex-encoded; each
             * call builds a fresh MirrorClient2.
             */
            HexDigest.encode(MirrorClient2().readBytes(path))
        else null
}
