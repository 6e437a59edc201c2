/*
 * Serializable metadata for one project result; only sessionId and title are required, and every
 * other field has a default.
 */
package com.bravitro.engine.api.plan

import kotlinx.serialization.Serializable

@Serializable
data class ProjectResultMetadata(
  val sessionId: String,
  val title: String,
  val paths: List<String> = emptyList(),
  val availability: ProjectFileAvailability = ProjectFileAvailability.UNKNOWN,
  val operationId: String? = null,
  val mimeType: String? = null,
  val updatedAtMs: Long? = null,
) {
  /**
   * Empty, but lets extension functions be declared on the companion.
   */
  companion object
}
