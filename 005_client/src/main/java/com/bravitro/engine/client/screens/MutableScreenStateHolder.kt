/*
 * Gives a screen host a state flow seeded with the given load state, while its attach and detach
 * hooks do nothing.
 */
package com.bravitro.engine.client.screens

import com.bravitro.engine.client.screens.state.LoadState
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

private class MutableScreenStateHolder(initial: LoadState<ArtifactDetailUiState>) :
  com.bravitro.engine.client.screens.ScreenHost {
  private val mutableState = MutableStateFlow(initial)
  /**
   * Typed as a read-only StateFlow, so only this class can set new values.
   */
  override val state: StateFlow<LoadState<ArtifactDetailUiState>> = mutableState

  override fun onAttach() {}

  override fun onDetach() {}
}
