/*
 * Provides an ArtifactHost whose state flow starts already Loaded with one fixed document, so a
 * screen reading it has content at once.
 */
package com.bravitro.engine.client.render

import com.bravitro.engine.client.screens.ArtifactDetailUiState
import com.bravitro.engine.client.screens.ArtifactHost
import com.bravitro.engine.client.screens.state.UiState
import kotlinx.coroutines.flow.MutableStateFlow

/** Display-only host that always shows one loaded document. */
internal object DocumentScreen : ArtifactHost {
    override val uiState: MutableStateFlow<UiState<ArtifactDetailUiState>> =
        MutableStateFlow(
            UiState.Loaded(
                ArtifactDetailUiState(
                    path = "document.md",
                    version = null,
                    title = "Three days in Lisbon",
                    body = tripAnswer,
                ),
            ),
        )

    /**
     * Both lifecycle hooks do nothing, so nothing in this object changes the state after it is
     * built.
     */
    override fun onStart() = Unit

    override fun onStop() {
    }
}
