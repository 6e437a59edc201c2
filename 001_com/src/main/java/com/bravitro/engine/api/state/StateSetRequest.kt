/*
 * Serializable pair of a string key and a string value.
 */
package com.bravitro.engine.api.state

import kotlinx.serialization.Serializable

/**
 * Neither field has a default, so input missing either one fails to decode.
 */
@Serializable
data class StateSetRequest(
    val key: String,
    val value: String,
)
