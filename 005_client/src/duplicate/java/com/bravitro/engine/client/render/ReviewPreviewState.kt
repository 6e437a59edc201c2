/*
 * Builds a ScreenHost's state once, at object initialization, from the first implementer assistant
 * message in ChromeReview's events, and exposes it as an unchanging loaded screen.
 */
package com.bravitro.engine.client.render

import com.bravitro.engine.api.sse.SessionEventType
import com.bravitro.engine.client.screens.ArtifactDetailUiState
import com.bravitro.engine.client.screens.ScreenHost
import com.bravitro.engine.client.screens.state.LoadState
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * A fixed host for the large-text review, showing the first implementer
 * assistant message as loaded content.
 */
internal object ReviewPreviewState : ScreenHost {
  override val uiState: StateFlow<LoadState<ArtifactDetailUiState>>

  init {
    // first throws NoSuchElementException when no event matches, which would make initializing
    // this object fail.
    val plan =
      ChromeReview.buildEvents().first {
        it.type == SessionEventType.IMPLEMENTER_ASSISTANT_MESSAGE
      }
    // A null message text becomes an empty content string through orEmpty.
    uiState =
      MutableStateFlow(
        LoadState.Content(
          ArtifactDetailUiState(
            artifactId = "large-text-review",
            sessionId = null,
            title = "Three days in Lisbon in March for two adults",
            content = plan.text.orEmpty(),
          )
        )
      )
  }

  /**
   * Start and stop do nothing because the state is fixed at construction.
   */
  override fun onStart() = Unit

  override fun onStop() = Unit
}
