/*
 * Serializable delete payload that carries only a destructive-action proof and no project id.
 */
package com.bravitro.engine.api.plan

import kotlinx.serialization.Serializable

@Serializable
data class ProjectDeleteBody(
    val proof: DestructiveActionProof,
)
