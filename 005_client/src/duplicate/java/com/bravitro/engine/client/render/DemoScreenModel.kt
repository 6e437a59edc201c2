/*
 * Supplies a screen host whose state is already-loaded artifact content, with start and stop hooks
 * that do nothing.
 */
package com.bravitro.engine.client.render

import com.bravitro.engine.client.screens.ArtifactDetailUiState
import com.bravitro.engine.client.screens.ScreenHost
import com.bravitro.engine.client.screens.state.LoadState
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

// Screen host pinned to one already-loaded artifact document.
internal object DemoScreenModel : ScreenHost {
    /**
     * Starts at Content, so observers never see a loading state; the document body comes from
     * getGuideMarkdown.
     */
    val state = MutableStateFlow<LoadState<ArtifactDetailUiState>>(
        LoadState.Content(ArtifactDetailUiState("document.md", null, "Three days in Lisbon", getGuideMarkdown())),
    )

    /**
     * Returns the same mutable flow, typed only as StateFlow<*>.
     */
    override fun asStateFlow(): StateFlow<*> = state
    override fun onStart() = Unit
    override fun onStop() = Unit
}
