/*
 * Graph view response whose fields all have defaults, so any field may be left out when decoding.
 */
package com.bravitro.engine.api.agent

import kotlinx.serialization.Serializable

@Serializable
data class GraphVisualizationResponse(
    val nodes: List<String> = emptyList(),
    val edges: List<String> = emptyList(),
    val status: String = "unavailable",
    val report: String? = null,
)
