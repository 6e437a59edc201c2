/*
 * Groups task list, model, format, directive, timestamp, token usage, cost, provenance and turn
 * relation into one serializable metadata record.
 */
package com.bravitro.order66k.api.sse

import com.bravitro.order66k.api.models.TaskItem
import com.bravitro.order66k.api.streaming.AnswerBasis
import com.bravitro.order66k.api.streaming.TurnRelation
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so decoding fills any missing key with null, an empty task list or
 * the type label "metadata".
 */
@Serializable
public data class MetadataPayload(
    val type: String = "metadata",
    val tasks: List<TaskItem> = emptyList(),
    val taskDescription: String? = null,
    val modelUsed: String? = null,
    val contentType: String? = null,
    val format: String? = null,
    val directive: String? = null,
    val timestamp: String? = null,
    val tokensUsed: TokenUsage? = null,
    val cost: Double? = null,
    /** Provenance marker. */
    val basis: AnswerBasis? = null,
    /** Cross-turn relation. */
    val turn: TurnRelation? = null
)
