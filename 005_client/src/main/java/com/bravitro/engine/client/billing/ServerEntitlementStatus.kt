/*
 * Serializable entitlement status where every field has a default, so a payload lacking fields
 * decodes as inactive with null state, expiry and speed.
 */
package com.bravitro.engine.client.billing

import com.bravitro.engine.api.workflow.EffortLevel
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ServerEntitlementStatus(
    val active: Boolean = false,
    val state: String? = null,
    @SerialName("valid_until_epoch_ms")
    val validUntilEpochMs: Long? = null,
    @SerialName("max_speed")
    val maxSpeed: EffortLevel? = null,
) {
    companion object
}
