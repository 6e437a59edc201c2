package com.bravitro.engine.api.workspace

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A content diff keyed by path: paths whose content differs, and paths
 * present on only one side.
 *
 * [removedFromMirror] gives the set of paths to drop from the mirror. When
 * [uploadsResident] is not `false` it is simply [onlyOnClient]. When it is
 * `false`, an entry must be both gone from the server and present locally,
 * so it is the intersection of [removedOnServer] and [onlyOnClient].
 */
@Serializable
data class MirrorDiffResponse(
    val changed: List<String>,
    @SerialName("only_on_mirror") val onlyOnMirror: List<String>,
    @SerialName("only_on_client") val onlyOnClient: List<String>,
    @SerialName("mirror_state") val mirrorState: String,
    /** Optional; null when the server omits it. */
    @SerialName("mirror_required") val mirrorRequired: Boolean? = null,
    /**
     * When `false`, the server-side drops are taken from [removedOnServer]
     * instead of [onlyOnClient]. Null when the server omits it.
     */
    @SerialName("uploads_resident") val uploadsResident: Boolean? = null,
    /** Paths removed on the server; null when the server omits it. */
    @SerialName("removed_on_server") val removedOnServer: List<String>? = null,
) {
    /**
     * The paths to drop from the mirror.
     */
    fun removedFromMirror(): List<String> =
        if (uploadsResident == false) removedOnServer.orEmpty().filter { it in onlyOnClient }
        else onlyOnClient
}
