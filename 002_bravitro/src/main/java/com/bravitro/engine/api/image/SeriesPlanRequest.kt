package com.bravitro.engine.api.image

import com.bravitro.engine.api.quiz.QuizQuestionDto
import com.bravitro.engine.api.workflow.WorkflowModifiers
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Request for planning an image series.
 *
 * @param sessionId the session the plan belongs to
 * @param prompt    the user's prompt
 * @param references references attached as context
 * @param format    the chosen series format, or null
 * @param scenes    optional explicit scene count (null = not set)
 * @param answers   quiz answers keyed by question
 * @param questions quiz questions sent along with the answers
 * @param modifiers engine workflow modifiers
 * @param revise    when present, the series plan being revised
 * @param keptWords words the user wants kept by a revise
 */
@Serializable
data class SeriesPlanRequest(
    @SerialName("session_id")
    val sessionId: String,
    val prompt: String,
    val references: List<String> = emptyList(),
    val format: SeriesFormat? = null,
    val scenes: Int? = null,
    val answers: Map<String, String>? = null,
    val questions: List<QuizQuestionDto> = emptyList(),
    val modifiers: WorkflowModifiers? = null,
    @SerialName("edits_attached")
    val editsAttached: Boolean? = null,
    val revise: SeriesPlan? = null,
    @SerialName("kept_words")
    val keptWords: List<String> = emptyList(),
    // Visual role per attached image.
    @Serializable(with = PictureRoleMapSerializer::class)
    val roles: Map<String, PictureRole> = emptyMap(),
)
