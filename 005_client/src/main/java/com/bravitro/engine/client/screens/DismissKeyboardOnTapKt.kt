package com.bravitro.engine.client.screens

import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.waitForUpOrCancellation
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalFocusManager

/**
 * Dismisses the soft keyboard (by clearing focus) whenever the user taps within this element.
 *
 * The check runs in the [PointerEventPass.Initial] pass without consuming events, so children still
 * receive the tap; presses that move beyond the touch slop or outlast the long-press timeout are ignored.
 */
fun Modifier.dismissKeyboardOnTap(): Modifier = this.composed {
    val focusManager = LocalFocusManager.current
    // Keyed on the focus manager so the handler is rebuilt if it changes; pointerInput's Unit key
    // relies on this instance.
    val tapEvents = remember(focusManager) {
        PointerInputEventHandler {
            awaitEachGesture {
                // Already-consumed downs are accepted and nothing is consumed in the Initial pass,
                // so children still receive the same tap.
                val down = awaitFirstDown(requireUnconsumed = false, pass = PointerEventPass.Initial)
                // A press still held after the long-press timeout gives null and is not treated as
                // a tap.
                val up = withTimeoutOrNull(viewConfiguration.longPressTimeoutMillis) {
                    waitForUpOrCancellation(PointerEventPass.Initial)
                }
                val isTap = up != null && (up.position - down.position).getDistance() <= viewConfiguration.touchSlop
                if (isTap) focusManager.clearFocus()
            }
        }
    }
    pointerInput(Unit, block = tapEvents)
}
