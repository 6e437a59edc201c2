/*
 * Holds a read file's content as one string for kotlinx serialization.
 */
package com.bravitro.engine.api.session

import kotlinx.serialization.Serializable

@Serializable
data class ArtifactFileReadResponse(
    val content: String,
)
