package com.bravitro.engine.client.mirror

import kotlinx.coroutines.CoroutineScope

/** Converts the captured `bytes` to text with [HexDigest.encode]. */
internal class BytesToTextLambda(
    private val bytes: ByteArray,
) : suspend (CoroutineScope) -> String {
    /**
     * The coroutine scope is unused; the encoding runs in one call.
     */
    override suspend fun invoke(scope: CoroutineScope): String = HexDigest.encode(bytes)
}
