/*
 * Watches one pointer gesture and may drop the selected attempt held in Compose state once the
 * gesture ends.
 */
package com.bravitro.engine.client.screens

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEventPass

// Clears the selection once every pointer is released, unless it changed during the gesture.
private suspend fun AwaitPointerEventScope.runSuspend(state: MutableState<SpeedAttempt?>) {
    // The Initial pass with requireUnconsumed false still sees the down even if a child consumed
    // it.
    awaitFirstDown(requireUnconsumed = false, pass = PointerEventPass.Initial)
    val savedItem = state.value
    while (true) { val event = awaitPointerEvent(PointerEventPass.Final); if (event.changes.none { it.pressed }) { break } }
    // The identity check means a selection replaced during the gesture is kept, even by an equal
    // value.
    if (savedItem != null && state.value === savedItem) {
        state.value = null
    }
}
