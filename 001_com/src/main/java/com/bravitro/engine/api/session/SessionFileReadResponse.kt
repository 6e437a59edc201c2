/*
 * Serializable response carrying text in one required "content" field with no default.
 */
package com.bravitro.engine.api.session

import kotlinx.serialization.Serializable

@Serializable
data class SessionFileReadResponse(
    val content: String
) {
    companion object
}
