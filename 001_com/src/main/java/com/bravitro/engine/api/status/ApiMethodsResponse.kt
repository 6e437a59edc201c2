/*
 * Serializable payload that carries a list of method names, a count and a version string.
 */
package com.bravitro.engine.api.status

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Both session lists use snake_case names on the wire and decode as empty when absent.
 */
@Serializable
public data class ApiMethodsResponse(
    val methods: List<String>,
    val count: Int,
    val version: String,
    @SerialName("session_scoped_methods")
    val sessionScopedMethods: List<String> = emptyList(),
    @SerialName("optional_session_methods")
    val optionalSessionMethods: List<String> = emptyList(),
)
