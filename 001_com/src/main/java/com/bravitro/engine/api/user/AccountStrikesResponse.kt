package com.bravitro.engine.api.user

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A user's account strikes. `overturned` and `matching` are optional and default to `null`.
 */
@Serializable
data class AccountStrikesResponse(
    @SerialName("user_id") val userId: String,
    val overturned: Boolean? = null,
    val strikes: List<ContentStrikeDto>,
    val matching: List<String>? = null,
)
