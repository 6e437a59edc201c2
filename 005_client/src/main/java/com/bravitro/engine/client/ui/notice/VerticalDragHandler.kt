package com.bravitro.engine.client.ui.notice

import androidx.compose.foundation.gestures.detectVerticalDragGestures
import androidx.compose.runtime.MutableFloatState
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import com.bravitro.engine.client.notice.QueuedNotice

/**
 * Pointer-input handler for vertical drags: resets [dragOffset] when a drag starts, adds each
 * drag delta to it, and calls [onDismiss] with [notice] when the drag ends past [threshold].
 */
internal class VerticalDragHandler(
    private val dragOffset: MutableFloatState,
    private val threshold: Float,
    private val onDismiss: (QueuedNotice) -> Unit,
    private val notice: QueuedNotice,
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        // The offset is zeroed on each drag start, so a second drag never adds to the distance
        // left over from the first.
        detectVerticalDragGestures(
            onDragStart = { dragOffset.floatValue = 0.0f },
            onDragEnd = {
                if (dragOffset.floatValue > threshold) {
                    // Reached only from onDragEnd, and only when the accumulated offset is
                    // strictly above the threshold; a drag that ends exactly at the threshold or
                    // upward keeps the notice.
                    onDismiss(notice)
                }
            },
            onVerticalDrag = { _, dragAmount ->
                dragOffset.floatValue += dragAmount
            },
        )
    }
}
