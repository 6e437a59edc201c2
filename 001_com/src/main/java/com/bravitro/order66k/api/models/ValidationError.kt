/*
 * Serializable error payload; decoding requires error, while a missing code becomes null.
 */
package com.bravitro.order66k.api.models

import kotlinx.serialization.Serializable

@Serializable
data class ValidationError(
    val error: String,
    val code: String? = null
)
