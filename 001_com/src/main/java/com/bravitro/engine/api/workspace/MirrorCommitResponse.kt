/*
 * Serializable response holding a single workspace root string, read from the snake_case
 * workspace_root key.
 */
package com.bravitro.engine.api.workspace

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
public data class MirrorCommitResponse(
    @SerialName("workspace_root") val workspaceRoot: String,
) {
    public companion object
}
