/*
 * A pointer input handler that clears focus on each tap and sets the shared Boolean state to
 * false. detectTapGestures keeps listening until the pointer input scope is cancelled.
 */
package com.bravitro.engine.client.screens

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

internal class TapClearFocus(
    private val manager: FocusManager,
    private val state: MutableState<Boolean?>
): PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        detectTapGestures(onTap = ::clearFocusOnTap)
    }

    private fun clearFocusOnTap(offset: Offset) {
        manager.clearFocus()
        state.value = false
    }
}
