/*
 * Serializable snapshot of one project's session summaries, plus a nullable offset for loading
 * further entries.
 */
package com.bravitro.engine.client.screens.state

import com.bravitro.engine.api.session.SessionSummary
import kotlinx.serialization.Serializable

@Serializable
data class SavedChats(
    val projectId: String,
    val chats: List<SessionSummary>,
    val nextOffset: Int?,
)
