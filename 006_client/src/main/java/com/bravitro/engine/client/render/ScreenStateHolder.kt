/*
 * Implements ImportActions with a state flow fixed at the constructor's initial value. A screen
 * can then show one import state without any action changing it.
 */
package com.bravitro.engine.client.render

import com.bravitro.engine.client.screens.settings.ImportActions
import com.bravitro.engine.client.screens.settings.ImportUiState
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

// Static ImportActions stand-in whose actions do nothing.
internal class ScreenStateHolder(initial: ImportUiState) : ImportActions {
    /**
     * Never written after construction, so collectors only ever see the initial value.
     */
    override val state: StateFlow<ImportUiState> = MutableStateFlow(initial)

    /**
     * This and every action below are empty, so calls are accepted and ignored.
     */
    override fun reset() {}

    override fun cancelReading() {}

    override fun startReading() {}

    override fun setText(s: String) {}

    override fun addMemory(s: String) {}

    override fun keepMemory(s: String) {}

    override fun skipMemory(s: String) {}

    override fun saveChoices() {}

    override fun undoLastChoice() {}

    override fun markUnchosenKept() {}
}
