/*
 * Supplies a PointerInputEventHandler whose only work is running detectTapGestures with an empty
 * onTap callback.
 */
package com.bravitro.engine.client.screens

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

// Consumes taps without reacting to them.
internal object TapNoOpHandler : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        // detectTapGestures suspends and keeps looping over gestures, so invoke ends only when the
        // pointer input scope is cancelled.
        detectTapGestures(onTap = { })
    }
}
