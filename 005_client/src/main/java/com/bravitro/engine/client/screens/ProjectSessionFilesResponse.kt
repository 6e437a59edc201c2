/*
 * Serializable holder of a list of file strings; when the field is absent, it decodes as an empty
 * list.
 */
package com.bravitro.engine.client.screens

import kotlinx.serialization.Serializable

@Serializable
internal data class ProjectSessionFilesResponse(
    val files: List<String> = emptyList(),
) {
    companion object
}
