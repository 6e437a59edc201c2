/*
 * Holds a chat session's id, optional title, read-only flag and last-activity text, serializable
 * through kotlinx.serialization.
 */
package com.bravitro.engine.client.screens

import kotlinx.serialization.Serializable

@Serializable
data class AllFilesChat(
    val sessionId: String,
    val title: String?,
    val readOnly: Boolean,
    val lastActivity: String,
)
