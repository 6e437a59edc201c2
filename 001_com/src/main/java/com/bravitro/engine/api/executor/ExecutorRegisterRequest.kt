/*
 * Serializable executor registration request; session_id and gradle_version use snake_case JSON
 * keys, and a missing gradle_version decodes as null.
 */
package com.bravitro.engine.api.executor

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ExecutorRegisterRequest(
    @SerialName("session_id") val sessionId: String,
    val verify: Boolean,
    val toolchain: String,
    @SerialName("gradle_version") val gradleVersion: String? = null,
)
