/*
 * Provides an ArtifactDetailHost whose state flow starts already Loaded with one fixed document, so a
 * screen reading it has content at once.
 */
package com.bravitro.engine.client.render

import com.bravitro.engine.client.screens.ArtifactDetailHost
import com.bravitro.engine.client.screens.ArtifactDetailUiState
import com.bravitro.engine.client.screens.ArtifactSource
import com.bravitro.engine.client.screens.ContentReporter
import com.bravitro.engine.client.screens.state.LoadState
import kotlinx.coroutines.flow.MutableStateFlow

/** Display-only host that always shows one loaded document. */
internal object DocumentScreen : ArtifactDetailHost {
    override val localStore: ContentReporter? = null

    override val state: MutableStateFlow<LoadState<ArtifactDetailUiState>> =
        MutableStateFlow(
            LoadState.Content(
                ArtifactDetailUiState(
                    artifactId = "document.md",
                    sessionId = null,
                    title = "Three days in Lisbon",
                    content = getGuideMarkdown(),
                ),
            ),
        )

    /**
     * Every action does nothing, so nothing in this object changes the state after it is
     * built.
     */
    override fun onRetry() = Unit

    override fun onBack() {
    }

    override fun onSourceChange(source: ArtifactSource) = Unit

    override fun onSaveToDevice() = Unit

    override fun onClearError() = Unit
}
