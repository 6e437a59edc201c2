/*
 * Pointer input handler that, on every tap, clears keyboard focus and then resets a Boolean
 * Compose state to false.
 */
package com.bravitro.engine.client.screens

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

private class TapClearFocus(
    private val focusManager: FocusManager,
    private val state: MutableState<Boolean>,
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        // detectTapGestures keeps looping for the life of the pointer input, so each tap, not just
        // the first, runs this.
        detectTapGestures(onTap = { clearFocusOnTap(focusManager, state, it) })
    }

    private fun clearFocusOnTap(manager: FocusManager, state: MutableState<Boolean>, offset: Offset) {
        manager.clearFocus()
        writeBooleanState(state, false)
    }
}
