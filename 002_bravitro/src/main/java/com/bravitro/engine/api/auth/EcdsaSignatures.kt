/*
 * Checks that a raw signature holds two 32-byte halves and rewraps them as a DER SEQUENCE of two
 * INTEGERs.
 */
package com.bravitro.engine.api.auth

/** Converts raw P-256 ECDSA signatures (r || s) to ASN.1 DER. */
object EcdsaSignatures {
    const val COORDINATE_SIZE = 32

    fun toDerSignature(signature: ByteArray): ByteArray {
        require(signature.size == 2 * COORDINATE_SIZE) { "P-256 signature is ${signature.size} bytes" }
        val body = encodeDerInteger(signature.copyOfRange(0, COORDINATE_SIZE)) +
            encodeDerInteger(signature.copyOfRange(COORDINATE_SIZE, signature.size))
        // Short-form length is enough: each INTEGER is at most 2 + 33 bytes, so the body never
        // exceeds 70 bytes.
        return byteArrayOf(0x30, body.size.toByte()) + body
    }

    private fun encodeDerInteger(value: ByteArray): ByteArray {
        // An all-zero half keeps its last byte, giving 02 01 00.
        val firstNonZero = value.indexOfFirst { it != 0.toByte() }.let { if (it < 0) value.size - 1 else it }
        val minimal = value.copyOfRange(firstNonZero, value.size)
        // A leading 0x80 bit would read as negative, so a 0x00 is prefixed and the value grows to
        // 33 bytes.
        val signed = if ((minimal[0].toInt() and 0x80) != 0) byteArrayOf(0) + minimal else minimal
        return byteArrayOf(0x02, signed.size.toByte()) + signed
    }
}
