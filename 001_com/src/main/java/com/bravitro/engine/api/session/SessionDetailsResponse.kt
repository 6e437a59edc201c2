/*
 * Carries one session's details as a kotlinx.serialization payload, mapping snake_case JSON keys
 * to properties; decoding fails if sessionId, workingDirectory, createdAt or lastActivity is
 * missing.
 */
package com.bravitro.engine.api.session

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Properties with null defaults may be absent from input; title has no SerialName, so its key is
 * "title".
 */
@Serializable
data class SessionDetailsResponse(
	@SerialName("session_id") val sessionId: String,
	@SerialName("working_directory") val workingDirectory: String,
	@SerialName("current_task") val currentTask: Int? = null,
	@SerialName("current_plan") val currentPlan: String? = null,
	@SerialName("current_phase") val currentPhase: String? = null,
	@SerialName("created_at") val createdAt: String,
	@SerialName("last_activity") val lastActivity: String,
	/**
	 * Terminal classification of the session as reported in the response.
	 */
	@SerialName("terminal_classification") val terminalClassification: SessionTerminalClass? = null,
	val title: String? = null,
)
