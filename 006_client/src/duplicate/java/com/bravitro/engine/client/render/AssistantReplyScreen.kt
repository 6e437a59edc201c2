/*
 * Provides an artifact host whose content never changes after it is built from the sample session
 * events the first time the object is accessed.
 */
package com.bravitro.engine.client.render

import com.bravitro.engine.api.sse.SessionEventType
import com.bravitro.engine.client.screens.ArtifactDetailUiState
import com.bravitro.engine.client.screens.ArtifactHost
import com.bravitro.engine.client.screens.state.UiState
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/** An [ArtifactHost] fixed in one loaded state showing the first assistant message of the sample session events. */
private object AssistantReplyScreen : ArtifactHost {

    /**
     * Built once, when the object initializes: first throws NoSuchElementException if no event is
     * an implementer assistant message, and a null text becomes empty content.
     */
    override val state: StateFlow<UiState<ArtifactDetailUiState>> = MutableStateFlow(
        UiState.Loaded(
            ArtifactDetailUiState(
                artifactId = "large-text-review",
                sessionId = null,
                title = "Three days in Lisbon in March for two adults",
                content = ChromeReviewRenderer.buildSessionEvents()
                    .first { it.type == SessionEventType.IMPLEMENTER_ASSISTANT_MESSAGE }
                    .text.orEmpty(),
            ),
        ),
    )

    /**
     * Empty, like c, so nothing here ever replaces the loaded state.
     */
    override fun b() {}

    override fun c() {}
}
