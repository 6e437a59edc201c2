/*
 * Describes a JSON-serializable request pairing a session id and prompt with optional references,
 * quiz data, modifiers, a previous prompt and picture roles.
 */
package com.bravitro.engine.api.image

import com.bravitro.engine.api.quiz.QuizQuestionDto
import com.bravitro.engine.api.workflow.WorkflowModifiers
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only sessionId and prompt are required; omitted fields take their defaults, and roles goes
 * through PictureRoleMapSerializer.
 */
@Serializable
data class ImageInterpretRequest(
    @SerialName("session_id") val sessionId: String,
    val prompt: String,
    val references: List<String> = emptyList(),
    val answers: Map<String, String>? = null,
    val questions: List<QuizQuestionDto> = emptyList(),
    val modifiers: WorkflowModifiers? = null,
    @SerialName("previous_prompt") val previousPrompt: String? = null,
    @SerialName("edits_attached") val editsAttached: Boolean? = null,
    @Serializable(with = PictureRoleMapSerializer::class)
    val roles: Map<String, PictureRole> = emptyMap(),
)
