package com.bravitro.engine.client.screens

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

/**
 * Drag handler: sets the visibility state to true when the drag progress is
 * below -[threshold], and to false when it is above [threshold].
 */
internal class DragThresholdSuspend(
    private val threshold: Float,
    private val progressState: MutableState<Float>,
    private val visibleState: MutableState<Boolean>,
) {
    suspend fun invokeWithDelta(kittyScope: CoroutineScope, kittyDelta: Float) {
        // This compares the current progress, not the delta. With threshold 50, -60 shows, 60
        // hides, and anything from -50 to 50 leaves visibility unchanged.
        when {
            RunStepsIndicatorScreen.getProgressState(progressState) < -threshold -> RunStepsIndicatorScreen.setVisibleState(visibleState, true)
            RunStepsIndicatorScreen.getProgressState(progressState) > threshold -> RunStepsIndicatorScreen.setVisibleState(visibleState, false)
        }
    }
}
