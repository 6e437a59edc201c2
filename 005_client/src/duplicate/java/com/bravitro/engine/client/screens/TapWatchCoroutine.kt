/*
 * Watches one touch gesture and clears the item returned by getSelectedItem once it ends. It waits
 * for the first press, records that item, then reads each later pointer event until no pointer is
 * pressed. If the same item is still selected at that point, it sets the selection to null.
 */
package com.bravitro.engine.client.screens

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEventPass

internal class TapWatchCoroutine(
    private val state: MutableState<EffortState>
) : suspend AwaitPointerEventScope.() -> Unit {
    suspend fun runSuspend(scope: AwaitPointerEventScope) {
        // The Initial pass with requireUnconsumed = false sees the press even when child elements
        // consume it, and sees it before they do.
        scope.awaitFirstDown(requireUnconsumed = false, pass = PointerEventPass.Initial)
        val previousTarget = getSelectedItem(state)
        // Once every pointer is released, clear the selection if it is still the one seen at the first touch.
        while (true) {
            val event = scope.awaitPointerEvent(PointerEventPass.Final)
            val anyPressed = event.changes.any { it.pressed }
            if (!anyPressed) {
                // Identity comparison: if another item was selected during the gesture, the
                // selection is kept. If nothing was selected at the first press, nothing is
                // cleared.
                if (previousTarget != null && getSelectedItem(state) === previousTarget) {
                    setSelectedItem(state, null)
                }
                break
            }
        }
    }

    override suspend fun invoke(scope: AwaitPointerEventScope) {
        runSuspend(scope)
    }
}
