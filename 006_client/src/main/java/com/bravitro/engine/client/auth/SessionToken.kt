package com.bravitro.engine.client.auth

import com.bravitro.engine.client.mirror.sha256Hex

import kotlin.uuid.ExperimentalUuidApi
import kotlin.uuid.Uuid

/**
 * A randomly generated session token ([raw]) together with its encoded form ([hashed]),
 * computed from the UTF-8 bytes of [raw].
 */
@OptIn(ExperimentalUuidApi::class)
class SessionToken private constructor(val raw: String) {

    val hashed: String = sha256Hex(raw.encodeToByteArray())

    /**
     * Each toHexString gives 32 hex digits without dashes, so raw is always 64 characters.
     */
    companion object {
        /** Two concatenated v4 UUIDs: 244 bits of cryptographic randomness. */
        fun create(): SessionToken =
            SessionToken(Uuid.random().toHexString() + Uuid.random().toHexString())
    }
}
