/*
 * Serializable wrapper around a list of follow-up suggestions, which defaults to empty.
 */
package com.bravitro.engine.api.command

import kotlinx.serialization.Serializable

@Serializable
data class FollowUpSuggestions(
    val suggestions: List<FollowUpSuggestion> = emptyList(),
) {
    companion object {
        const val MAX = 3
    }
}
