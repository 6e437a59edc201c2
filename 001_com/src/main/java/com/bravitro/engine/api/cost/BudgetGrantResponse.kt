/*
 * Serializable reply carrying the operator's id, as JSON key operator_id, alongside a nested
 * budget status object.
 */
package com.bravitro.engine.api.cost

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class BudgetGrantResponse(
    @SerialName("operator_id") val operatorId: String,
    val status: BudgetStatusResponse,
) {
    companion object
}
