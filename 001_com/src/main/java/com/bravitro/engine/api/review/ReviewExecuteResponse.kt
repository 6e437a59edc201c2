/*
 * Holds an agent name, output, reviewed file list and status as kotlinx-serializable data.
 */
package com.bravitro.engine.api.review

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * SerialName maps two snake_case JSON keys onto camelCase properties.
 */
@Serializable
data class ReviewExecuteResponse(
    @SerialName("agent_invoked") val agentInvoked: String,
    val output: String,
    @SerialName("files_reviewed") val filesReviewed: List<String>,
    val status: String,
)
