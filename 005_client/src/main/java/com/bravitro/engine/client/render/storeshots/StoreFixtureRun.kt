package com.bravitro.engine.client.render.storeshots

import com.bravitro.engine.api.session.SessionArtifactsResponse
import com.bravitro.engine.api.sse.SessionEvent
import kotlinx.serialization.Serializable

/**
 * A completed-run replay for the session-results fixture. [events] is the ordered session event
 * stream to replay; [artifacts] is the terminal session result, or null when there is none.
 */
@Serializable
data class StoreFixtureRun(
    val events: List<SessionEvent> = emptyList(),
    val artifacts: SessionArtifactsResponse? = null,
) {
    /**
     * The empty companion exists so extension functions elsewhere in this module can be called as
     * StoreFixtureRun.name(); removing it breaks those call sites.
     */
    internal companion object
}
