package com.bravitro.engine.api.user

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Request body for a user's account strikes. [overturn] and [appealText] are optional.
 */
@Serializable
data class AccountStrikesRequest(
    @SerialName("user_id") val userId: String,
    val overturn: String? = null,
    @SerialName("appeal_text") val appealText: String? = null,
)
