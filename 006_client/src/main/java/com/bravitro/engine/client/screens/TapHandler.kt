/*
 * As a singleton object, one handler instance is reused wherever it is installed.
 */
package com.bravitro.engine.client.screens

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

/** Consumes taps on the quiz surface with a no-op handler. */
internal object TapHandler : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        // detectTapGestures keeps listening until the pointer-input scope is cancelled, passing
        // each tap position to ignoreTap.
        detectTapGestures(onTap = { ignoreTap(it) })
    }

    /**
     * The tap offset is discarded.
     */
    private fun ignoreTap(offset: Offset) = Unit
}
