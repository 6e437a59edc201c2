/*
 * Serializable summary of one policy for listing; matcher is its only field that may be null.
 */
package com.bravitro.engine.api.policy

import kotlinx.serialization.Serializable

@Serializable
data class PolicyListItem(
    val name: String,
    val event: String,
    val matcher: String?,
    val description: String,
    val enabled: Boolean,
    val status: String,
)
