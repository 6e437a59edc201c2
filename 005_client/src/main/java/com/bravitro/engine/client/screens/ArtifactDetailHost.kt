package com.bravitro.engine.client.screens

import com.bravitro.engine.client.screens.state.LoadState
import kotlinx.coroutines.flow.StateFlow

/** What the artifact detail screen reads and calls: the artifact's copies and the actions on them. */
interface ArtifactDetailHost {
    /** Reports content of this artifact's session; null without a session. */
    val localStore: ContentReporter?
    val state: StateFlow<LoadState<ArtifactDetailUiState>>
    fun onBack()
    fun onRetry()
    fun onSourceChange(source: ArtifactSource)
    fun onSaveToDevice()
    fun onClearError()
}
