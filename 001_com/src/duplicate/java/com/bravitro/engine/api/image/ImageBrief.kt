package com.bravitro.engine.api.image

import com.bravitro.engine.api.quiz.QuizQuestionDto
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Creative brief for an image request: the user's free-text [prompt], the
 * clarifying [questions], optional [references] and the approval state.
 */
@Serializable
data class ImageBrief(
    val prompt: String,
    val questions: List<QuizQuestionDto> = emptyList(),
    val size: String? = null,
    val note: String? = null,
    val references: List<String>? = null,
    // Number of attached references that were left out.
    @SerialName("attached_left_out")
    val attachedLeftOut: Int = 0,
    // Set when the image subject could not be looked up.
    @SerialName("subject_not_looked_up")
    val subjectNotLookedUp: Boolean = false,
    val approval: String? = null,
) {
    /**
     * The class does not enforce MAX_QUESTIONS: the constructor and deserialization accept a
     * questions list of any length, so callers must apply the limit. Being a compile-time constant
     * in the companion, it is not serialized.
     */
    companion object {
        /** Maximum number of questions. */
        const val MAX_QUESTIONS: Int = 3
    }
}
