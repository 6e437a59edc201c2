package com.bravitro.engine.client.mirror

import java.security.MessageDigest

/**
 * SHA-256 of [bytes] as lowercase hex, via the platform [MessageDigest].
 */
fun sha256Hex(bytes: ByteArray): String {
    val digest = MessageDigest.getInstance("SHA-256").digest(bytes)
    // Each signed byte formats as two hex digits, so the result is 64 characters.
    return digest.joinToString("") { "%02x".format(it) }
}

object HexDigest {
    /** [bytes] as lowercase hex, two digits a byte. */
    fun encode(bytes: ByteArray): String = bytes.joinToString("") { "%02x".format(it) }
}
