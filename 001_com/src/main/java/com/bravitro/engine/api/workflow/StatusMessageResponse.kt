/*
 * Pairs a status with a message, serialized by kotlinx.serialization with the property names as
 * keys.
 */
package com.bravitro.engine.api.workflow

import kotlinx.serialization.Serializable

@Serializable
data class StatusMessageResponse(
    val status: String,
    val message: String
)
