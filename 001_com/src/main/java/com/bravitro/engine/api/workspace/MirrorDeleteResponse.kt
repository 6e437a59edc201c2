/*
 * Serializable result: a relative path, its mirror state, and an optional manifest hash defaulting
 * to null.
 */
package com.bravitro.engine.api.workspace

import kotlinx.serialization.Serializable

@Serializable
public data class MirrorDeleteResponse(
    val relPath: String,
    val mirrorState: String,
    val manifestSha256: String? = null,
) {
    public companion object
}
