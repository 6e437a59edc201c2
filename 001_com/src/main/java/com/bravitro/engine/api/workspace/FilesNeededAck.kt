package com.bravitro.engine.api.workspace

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Extension confirms it will supply — or report it could not find — the requested
 * files (sends extension → cloud).
 *
 * @param requestId Echoes FilesNeeded.requestId.
 * @param missing   Paths the extension could not find.
 */
@Serializable
data class FilesNeededAck(
    @SerialName("request_id") val requestId: String,
    val missing: List<String> = emptyList()
)
