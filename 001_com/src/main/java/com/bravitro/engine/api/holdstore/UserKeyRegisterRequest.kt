package com.bravitro.engine.api.holdstore

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Register-user-key wire model. */
@Serializable
public data class UserKeyRegisterRequest(
    @SerialName("public_key_der") val publicKeyDer: String,
)
