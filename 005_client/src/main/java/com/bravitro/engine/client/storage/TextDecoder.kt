package com.bravitro.engine.client.storage

/**
 * UTF-16 with a byte order mark first, then strict UTF-8 (invalid byte sequences decode as U+FFFD, which this
 * rejects), then each byte mapped losslessly to its U+0000..U+00FF character so arbitrary bytes still come through
 * byte-for-byte instead of being corrupted by a charset guess.
 */
fun decodeText(bytes: ByteArray): String =
    decodeUtf16Bom(bytes) ?: decodeUtf8(bytes) ?: CharArray(bytes.size) { (bytes[it].toInt() and 0xFF).toChar() }.concatToString()

private fun decodeUtf8(bytes: ByteArray): String? {
    val text = bytes.decodeToString(throwOnInvalidSequence = false)
    // Any U+FFFD rejects, including one genuinely encoded in the input.
    return text.takeUnless { it.contains('\uFFFD') }
}

private fun decodeUtf16Bom(bytes: ByteArray): String? {
    // Needs a two-byte mark plus whole 16-bit units; odd lengths fall through to UTF-8.
    if (bytes.size < 2 || bytes.size % 2 != 0) return null
    val firstByte = bytes[0].toInt() and 0xFF
    val secondByte = bytes[1].toInt() and 0xFF
    val littleEndian = when {
        firstByte == 0xFF && secondByte == 0xFE -> true // BOM FF FE
        firstByte == 0xFE && secondByte == 0xFF -> false // BOM FE FF
        else -> return null
    }
    // The mark is dropped: for 6 bytes this yields 2 code units.
    val units = CharArray((bytes.size - 2) / 2)
    for (i in units.indices) {
        val b1 = bytes[2 + i * 2].toInt() and 0xFF
        val b2 = bytes[3 + i * 2].toInt() and 0xFF
        // Units are stored unvalidated, so unpaired surrogates pass through as is.
        units[i] = if (littleEndian) ((b2 shl 8) or b1).toChar() else ((b1 shl 8) or b2).toChar()
    }
    return units.concatToString()
}
