/*
 * Implements Address with a state flow that is built from the initial value and never written
 * again. Collectors of uiState always see that one value, and onStart and onStop have no effect.
 */
package com.bravitro.engine.client.screens

import com.bravitro.engine.client.screens.state.UiState

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * Holds a fixed [UiState] that is never updated; its start and stop callbacks do nothing.
 */
private class ScreenStateStore(
    initial: UiState<ArtifactDetailUiState>,
) : Address {
    private val mutableState: MutableStateFlow<UiState<ArtifactDetailUiState>> = MutableStateFlow(initial)

    private val state: StateFlow<UiState<ArtifactDetailUiState>> = mutableState

    override fun uiState(): StateFlow<UiState<ArtifactDetailUiState>> = state

    override fun onStart() {}

    override fun onStop() {}
}
