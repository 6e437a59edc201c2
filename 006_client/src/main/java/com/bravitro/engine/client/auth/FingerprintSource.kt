/*
 * Derives a device fingerprint as the first 32 characters of the text-encoded public key; a
 * shorter encoding is returned whole, since take stops at the end.
 */
package com.bravitro.engine.client.auth

import com.bravitro.engine.client.mirror.sha256Hex

/** Number of leading characters of the encoded key used as the fingerprint. */
private const val FINGERPRINT_LENGTH = 32

/**
 * Derives the device fingerprint from the device key.
 */
internal object FingerprintSource {
    suspend fun fingerprint(): String {
        val raw = SerializedRunner.loadKey().encodeToByteArray()
        return sha256Hex(raw).take(FINGERPRINT_LENGTH)
    }
}
