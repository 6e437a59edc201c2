package com.bravitro.engine.client.mirror

import kotlinx.coroutines.CoroutineScope

/** Feeds all of the captured `bytes` to `hasher`. */
internal class WriteBytesLambda(
    private val hasher: Sha256Hasher,
    private val bytes: ByteArray,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // The whole array is hashed in one call, so its full length is passed.
        hasher.update(bytes, bytes.size)
    }
}
