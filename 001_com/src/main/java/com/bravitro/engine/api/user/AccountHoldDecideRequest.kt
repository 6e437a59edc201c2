/*
 * Serializable request body that pairs a user id, sent under the JSON key user_id, with a decision
 * string.
 */
package com.bravitro.engine.api.user

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class AccountHoldDecideRequest(
    @SerialName("user_id") val userId: String,
    val decision: String,
)
