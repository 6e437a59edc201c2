package com.bravitro.engine.api.command

import kotlinx.serialization.Serializable

/**
 * Follow-up suggestions offered after a reply, together with their language.
 */
@Serializable
data class FollowUpSuggestions(
    val suggestions: List<FollowUpSuggestion> = emptyList(),
    /** Language of the suggestions, or null when not given. */
    val language: String? = null,
) {
    /**
     * MAX is not applied by this class, so the list may hold more.
     */
    companion object {
        /** Upper bound on the number of suggestions. */
        const val MAX = 3
    }
}
