/*
 * Serializable body asking for a USD amount to be granted to an operator, whose id travels as JSON
 * key operator_id.
 */
package com.bravitro.engine.api.cost

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class BudgetGrantRequest(
    @SerialName("operator_id") val operatorId: String,
    val usd: Double,
    val reason: String = "operator_grant",
    val ref: String? = null,
) {
    companion object
}
