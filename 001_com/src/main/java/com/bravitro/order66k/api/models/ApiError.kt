/*
 * Serializable error payload holding a required message plus optional numeric code and details;
 * missing optional fields decode as null.
 */
package com.bravitro.order66k.api.models

import kotlinx.serialization.Serializable

@Serializable
data class ApiError(
    val error: String,
    val code: Int? = null,
    val details: String? = null
) {
    companion object ApiErrorCompanion
}
