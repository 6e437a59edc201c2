package com.bravitro.engine.client.screens

import androidx.compose.runtime.Immutable
import com.bravitro.engine.api.command.FollowUpSuggestion

/** Follow-up suggestions offered for an answer; `loading` while they are still being produced. */
@Immutable
data class FollowUpOffer(
    val answerKey: Int,
    val suggestions: List<FollowUpSuggestion> = emptyList(),
    val loading: Boolean = true
)
