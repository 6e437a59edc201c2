/*
 * Serializable response holding a required list of strings under the "files" key.
 */
package com.bravitro.engine.api.session

import kotlinx.serialization.Serializable

@Serializable
data class SessionFilesListResponse(
    val files: List<String>
) {
    companion object
}
