/*
 * Serializable device registration request whose public key travels under the serialized name
 * public_key_der.
 */
package com.bravitro.engine.api.plan

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class DeviceRegisterRequest(
    val label: String,
    val platform: String,
    @SerialName("public_key_der") val publicKeyDer: String,
)
