/*
 * Serializable AFK snapshot with timestamps kept as strings; autoFlipAt may be missing and then
 * decodes as null.
 */
package com.bravitro.engine.api.afk

import kotlinx.serialization.Serializable

@Serializable
data class AfkSnapshotResponse(
    val mode: String,
    val lastUserMessageAt: String,
    val autoFlipAt: String? = null,
    val lastSource: String
)
