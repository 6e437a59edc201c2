package com.bravitro.engine.client.screens

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import kotlinx.coroutines.CoroutineScope

/**
 * Drag handler taking the drag's start position: resets the drag progress
 * state to zero.
 */
internal class DragEndResetSuspend(private val state: MutableState<Float>) {
    /**
     * Progress always returns to 0, whatever the offset, so the next drag starts from zero.
     */
    suspend fun invokeWithOffset(kittyScope: CoroutineScope, kittyOffset: Offset) {
        RunStepsIndicatorScreen.setProgressState(state, 0f)
    }
}
