package com.bravitro.engine.client.screens

import com.bravitro.engine.client.screens.state.LoadState
import kotlinx.coroutines.flow.StateFlow

/** Holds the artifact screen's state for a screen that attaches to it and later detaches. */
interface ScreenHost {
    val state: StateFlow<LoadState<ArtifactDetailUiState>>

    fun onAttach()

    fun onDetach()
}
