/*
 * Holds a serializable reply with a status, a count and two flags, with SerialName mapping
 * snake_case JSON keys to camelCase properties.
 */
package com.bravitro.engine.api.session

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class SessionCompactResponse(
    val status: String,
    @SerialName("skills_saved") val skillsSaved: Int,
    @SerialName("bundle_uploaded") val bundleUploaded: Boolean,
    @SerialName("shutdown_pending") val shutdownPending: Boolean,
)
