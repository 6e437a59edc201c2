/*
 * Serializable response that repeats the request's user id and decision, adding an integer changed
 * count and a list of suspension records.
 */
package com.bravitro.engine.api.user

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class AccountHoldDecideResponse(
    @SerialName("user_id") val userId: String,
    val decision: String,
    val changed: Int,
    val suspensions: List<AccountSuspensionDto>,
)
