package com.bravitro.engine.api.plan

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Signed proof for a destructive action, issued by a device. */
@Serializable
data class DestructiveActionProof(
    @SerialName("device_id") val deviceId: String,
    @SerialName("issued_at_epoch_seconds") val issuedAtEpochSeconds: Long,
    val nonce: String,
    val signature: String,
) {
    /**
     * Empty companion lets factories and helpers be added as extensions, and gives the generated
     * serializer() a named home.
     */
    companion object
}
