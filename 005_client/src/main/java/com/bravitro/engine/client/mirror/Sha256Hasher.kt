package com.bravitro.engine.client.mirror

import java.security.MessageDigest

/**
 * Streaming SHA-256 digest.
 *
 * [update] feeds bytes into the digest in place; [hexDigest] returns the
 * lowercase hex form of the final hash.
 */
internal class Sha256Hasher {
    private val digest: MessageDigest = MessageDigest.getInstance("SHA-256")

    fun update(bytes: ByteArray, length: Int) {
        digest.update(bytes, 0, length)
    }

    /**
     * digest() resets the MessageDigest, so a second call hashes an empty input rather than
     * repeating the result.
     */
    fun hexDigest(): String {
        val raw = digest.digest()
        // %02x keeps the leading zero, so 32 bytes always give 64 lowercase hex characters.
        return raw.joinToString("") { "%02x".format(it) }
    }
}
