/*
 * Holds an optional operator_id as a serializable request body; if the field is missing, decoding
 * leaves it null.
 */
package com.bravitro.engine.api.cost

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class BudgetStatusRequest(
    @SerialName("operator_id")
    val operatorId: String? = null,
) {
    companion object
}
