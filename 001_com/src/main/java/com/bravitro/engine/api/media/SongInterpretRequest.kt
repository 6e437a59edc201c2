package com.bravitro.engine.api.media

import com.bravitro.engine.api.quiz.QuizQuestionDto
import com.bravitro.engine.api.workflow.WorkflowModifiers
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * 歌曲理解请求。
 * @property description 用户描述
 * @property lyrics 用户提供的歌词文本（可选）
 * @property durationSeconds 曲长，单位秒（可选）
 * @property answers 作答，键对应题目，值为答案
 * @property questions 作答对应的题面
 */
@Serializable
data class SongInterpretRequest(
    @SerialName("session_id") val sessionId: String,
    val description: String,
    val lyrics: String? = null,
    @SerialName("duration_seconds") val durationSeconds: Int? = null,
    val answers: Map<String, String>? = null,
    val questions: List<QuizQuestionDto> = emptyList(),
    val modifiers: WorkflowModifiers? = null,
    val references: List<String> = emptyList(),
    val material: String? = null,
)
