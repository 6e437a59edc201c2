@file:JvmName("SharpshooterPayload")

package com.bravitro.engine.api.plan

/**
 * Builds the payload bytes: a version header line, then each field on its own line
 * as `<UTF-8 byte length>:<value>`.
 */
fun buildPayload(
    fromHash: String,
    toHash: String,
    targetPath: String,
    nonce: Long,
    reason: String,
): ByteArray = buildString {
    // The header line fixes the format version before any field.
    append("sharpshooter-destructive-v1\n")
    listOf(fromHash, toHash, targetPath, nonce.toString(), reason).forEach {
        // Length prefix counts UTF-8 bytes, not chars, so "é" yields "2:é"; values may contain
        // newlines.
        append(it.encodeToByteArray().size).append(':').append(it).append('\n')
    }
}.encodeToByteArray()
