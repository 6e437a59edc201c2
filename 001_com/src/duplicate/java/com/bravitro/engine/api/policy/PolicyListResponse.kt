/*
 * Serializable response holding PolicyListItem entries in hooks plus a count.
 */
package com.bravitro.engine.api.policy

import kotlinx.serialization.Serializable

@Serializable
data class PolicyListResponse(
    val hooks: List<PolicyListItem>,
    val count: Int,
)
