package com.bravitro.engine.api.user

import com.bravitro.engine.api.plan.DestructiveActionProof
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Account deletion request. It carries the destructive-action `proof` and,
 * optionally, an Apple authorization code.
 */
@Serializable
data class AccountDeleteRequest(
    val proof: DestructiveActionProof,
    @SerialName("apple_authorization_code")
    val appleAuthorizationCode: String? = null,
)
