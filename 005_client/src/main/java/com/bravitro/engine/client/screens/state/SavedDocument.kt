/*
 * Serializable record of one session's document path and text content, stamped with a Long usage
 * time.
 */
package com.bravitro.engine.client.screens.state

import kotlinx.serialization.Serializable

@Serializable
data class SavedDocument(
    val sessionId: String,
    val path: String,
    val content: String,
    val usedAt: Long,
)
