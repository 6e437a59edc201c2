/*
 * Serializable reference to a material file by session and path; a missing availability decodes as
 * AVAILABLE.
 */
package com.bravitro.engine.api.plan

import kotlinx.serialization.Serializable

@Serializable
data class ProjectMaterialMetadata(
    public val sessionId: String,
    public val path: String,
    public val availability: ProjectFileAvailability = ProjectFileAvailability.AVAILABLE,
) {
    public companion object
}
