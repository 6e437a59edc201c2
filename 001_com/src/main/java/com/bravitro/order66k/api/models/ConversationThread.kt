/*
 * Serializable holder for a list of subjects, which defaults to empty when the field is absent
 * from the input.
 */
package com.bravitro.order66k.api.models

import kotlinx.serialization.Serializable

@Serializable
data class ConversationThread(
    val subjects: List<ConversationThreadSubject> = emptyList()
)
