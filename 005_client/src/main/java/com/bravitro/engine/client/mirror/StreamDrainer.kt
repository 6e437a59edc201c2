@file:JvmName("StreamDrainer")

package com.bravitro.engine.client.mirror

/**
 * 64 KiB per read call.
 */
const val BUFFER_SIZE = 64 * 1024

// Reads from a source via a callback until the source reports
// end-of-data (negative return), hashing everything that was read.
fun readAll(read: (ByteArray) -> Int): HashedFile {
    var total = 0L
    val hasher = Sha256Hasher()
    val buffer = ByteArray(BUFFER_SIZE)
    val digest: String
    try {
        while (true) {
            val count = read(buffer)
            if (count < 0) break
            // Only the first count bytes are hashed, since the buffer is reused and may hold stale
            // data past count.
            hasher.update(buffer, count)
            total += count
        }
        digest = hasher.hexDigest()
    } catch (e: Throwable) {
        // The hasher is finished even on failure, and the original exception is rethrown
        // unchanged.
        hasher.hexDigest()
        throw e
    }
    return HashedFile(digest, total)
}
