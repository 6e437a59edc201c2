/*
 * Serializable response that reports a match flag alongside a sha256 string.
 */
package com.bravitro.engine.api.mirror

import kotlinx.serialization.Serializable

@Serializable
data class MirrorSyncConfirmResponse(
    val match: Boolean,
    val sha256: String,
)
