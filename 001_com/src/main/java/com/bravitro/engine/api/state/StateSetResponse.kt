/*
 * Serializable key and value string pair, with the same fields as StateSetRequest.
 */
package com.bravitro.engine.api.state

import kotlinx.serialization.Serializable

/**
 * Both fields are non-null and required when decoding.
 */
@Serializable
data class StateSetResponse(
    val key: String,
    val value: String,
)
