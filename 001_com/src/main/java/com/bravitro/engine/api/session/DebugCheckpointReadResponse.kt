/*
 * Holds a serializable debug reply with a checkpoint phase and port shapes, plus optional answer
 * origins and raw content.
 */
package com.bravitro.engine.api.session

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class DebugCheckpointReadResponse(
    @SerialName("checkpoint_phase") val checkpointPhase: String,
    val ports: List<CheckpointPortShape>,
    @SerialName("quiz_answer_origins") val quizAnswerOrigins: Map<String, String> = emptyMap(),
    @SerialName("raw_phase") val rawPhase: String? = null,
    val raw: String? = null,
    @SerialName("raw_truncated") val rawTruncated: Boolean = false,
)
