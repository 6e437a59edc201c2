/*
 * Serializable response that carries an artifact file's text as a single content string.
 */
package com.bravitro.engine.api.session

import kotlinx.serialization.Serializable

@Serializable
data class ArtifactFileReadResponse(val content: String)
