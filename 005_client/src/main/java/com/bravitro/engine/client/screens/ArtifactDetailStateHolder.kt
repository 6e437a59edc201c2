package com.bravitro.engine.client.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.bravitro.engine.client.screens.state.LoadState
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/** An [ArtifactDetailHost] over a fixed [state] (the previews'): the actions go to the given callbacks, nothing reports content. */
class ArtifactDetailStateHolder(
    state: LoadState<ArtifactDetailUiState>,
    private val onSelectSource: (ArtifactSource) -> Unit = {},
    private val onSave: () -> Unit = {},
    private val onRefresh: () -> Unit = {},
    private val onLeave: () -> Unit = {},
) : ArtifactDetailHost {
    override val localStore: ContentReporter? = null
    override val state: StateFlow<LoadState<ArtifactDetailUiState>> = MutableStateFlow(state)
    override fun onBack() = onLeave()
    override fun onRetry() = onRefresh()
    override fun onSourceChange(source: ArtifactSource) = onSelectSource(source)
    override fun onSaveToDevice() = onSave()
    override fun onClearError() = Unit
}

/** The artifact detail screen over a fixed [state], its actions handed to the callbacks. */
@Composable
fun ArtifactDetailScreen(
    state: LoadState<ArtifactDetailUiState>,
    onSelectSource: (ArtifactSource) -> Unit,
    onSaveToDevice: () -> Unit,
    onRefresh: () -> Unit,
    onBack: () -> Unit,
) = ArtifactDetailScreen(remember(state) { ArtifactDetailStateHolder(state, onSelectSource, onSaveToDevice, onRefresh, onBack) })
