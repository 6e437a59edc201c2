package com.bravitro.engine.api.session

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Body of a create-session request.
 *
 * @property planId Identifier of the plan the session belongs to, if any.
 * @property workingDirectory Working directory for the engine, if any.
 * @property metadata Optional string tags attached to the session.
 * @property supersede Whether this session should supersede prior sessions.
 */
@Serializable
data class CreateSessionRequest(
    @SerialName("plan_id") val planId: String? = null,
    @SerialName("working_directory") val workingDirectory: String? = null,
    val metadata: Map<String, String> = emptyMap(),
    val supersede: Boolean = false,
)
