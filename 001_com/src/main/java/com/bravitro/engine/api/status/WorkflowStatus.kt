package com.bravitro.engine.api.status

import kotlinx.serialization.Serializable

/**
 * Status of a workflow; only its phase is modelled here.
 */
@Serializable
data class WorkflowStatus(
    val phase: String? = null,
)
