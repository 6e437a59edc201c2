package com.bravitro.engine.api.media

import com.bravitro.engine.api.quiz.QuizQuestionDto
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Serializable song brief payload.
 */
@Serializable
data class SongBrief(
    /** Brief the song is based on. Required. */
    val description: String,
    /** Optional song lyrics. */
    val lyrics: String? = null,
    /** Optional duration, in seconds. */
    @SerialName("duration_seconds") val durationSeconds: Int? = null,
    /** Companion quiz questions; empty by default. */
    val questions: List<QuizQuestionDto> = emptyList(),
    /** Optional note. */
    val note: String? = null,
) {
    /**
     * Companion members are not serialized, so this limit never appears in the payload. Being
     * const, the value is inlined into callers at compile time, so changing it requires
     * recompiling them.
     */
    companion object {
        /** Maximum number of [questions]. */
        const val MAX_QUESTIONS = 3
    }
}
