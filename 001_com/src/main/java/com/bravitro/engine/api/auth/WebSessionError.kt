package com.bravitro.engine.api.auth

import kotlinx.serialization.Serializable

/** Error body of the web session routes: a machine code and a message. */
@Serializable
data class WebSessionError(
    val error: String,
    val message: String,
)
