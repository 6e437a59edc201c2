package com.bravitro.engine.api.holdstore

import kotlinx.serialization.Serializable

/** Register-user-key response model. */
@Serializable
public data class UserKeyRegisterResponse(
    val kid: String,
    val status: String = "key_registered",
)
