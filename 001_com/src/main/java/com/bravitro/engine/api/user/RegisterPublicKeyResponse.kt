/*
 * Decodes a key-registration reply; both kid and status are required strings.
 */
package com.bravitro.engine.api.user

import kotlinx.serialization.Serializable

@Serializable
data class RegisterPublicKeyResponse(
    val kid: String,
    val status: String,
)
