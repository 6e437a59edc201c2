/*
 * Holds an entitlement refresh result decoded with kotlinx.serialization, mapping the product_id
 * and max_speed keys to Kotlin properties.
 */
package com.bravitro.engine.api.cost

import com.bravitro.engine.api.workflow.EffortLevel
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only active and state have no defaults, so decoding input that lacks either fails; the other
 * fields fall back to null or false.
 */
@Serializable
data class EntitlementRefreshResponse(
    val active: Boolean,
    val state: String,
    @SerialName("product_id") val productId: String? = null,
    val unknown: Boolean = false,
    val refused: Boolean = false,
    @SerialName("max_speed") val maxSpeed: EffortLevel? = null,
    val reason: String? = null,
)
