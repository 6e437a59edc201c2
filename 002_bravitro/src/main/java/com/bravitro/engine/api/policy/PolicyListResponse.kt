/*
 * Serializable list result pairing policy hook items with their count.
 */
package com.bravitro.engine.api.policy

import kotlinx.serialization.Serializable

@Serializable
data class PolicyListResponse(val hooks: List<PolicyListItem>, val count: Int)
