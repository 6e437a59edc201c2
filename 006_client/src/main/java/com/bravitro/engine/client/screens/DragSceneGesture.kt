package com.bravitro.engine.client.screens

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.awaitVerticalTouchSlopOrCancellation
import androidx.compose.foundation.gestures.verticalDrag
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerInputChange
import androidx.compose.ui.input.pointer.positionChange
import com.bravitro.engine.api.image.SeriesPlan
import com.bravitro.engine.api.image.SeriesScene

/**
 * Swipe-to-delete gesture for one scene. Dragging upward by at least [threshold] deletes the scene, as long
 * as the plan has more than one scene. Only upward movement is followed: the offset is clamped at zero, and
 * the current offset is published to [dragState] while the drag lasts.
 *
 * [awaitFirstDown] is called with `requireUnconsumed = false`, so an already consumed down still starts the
 * gesture; only upward slop and drag movement are consumed.
 */
internal class DragSceneGesture(
    private val plan: SeriesPlan,
    private val index: Int,
    private val threshold: Float,
    private val dragState: MutableState<Pair<String, Float>?>,
    private val actions: SeriesActions,
    private val sceneState: MutableState<Pair<SeriesScene, Int>?>,
) {
    suspend fun AwaitPointerEventScope.runSuspend() {
        val down = awaitFirstDown(requireUnconsumed = false)
        // The index may no longer match the plan; a missing scene ends the gesture before any
        // offset is published.
        val scene = plan.scenes.getOrNull(index) ?: return
        val localDraggingId = scene.id
        var offset = 0f
        // Only upward slop is consumed and recorded as the starting offset.
        val verticalHandler = { change: PointerInputChange, over: Float ->
            consumeUpwardDrag(change, over) { offset = it }
        }
        // A null result means the pointer lifted or the slop was consumed elsewhere; no offset was
        // published yet, so none is cleared.
        val change = awaitVerticalTouchSlopOrCancellation(down.id, verticalHandler) ?: return
        setDragOffset(dragState, localDraggingId to offset)
        val dragged = verticalDrag(change.id) { c ->
            offset = updateDragOffset(offset, localDraggingId, dragState, c)
        }
        // Cleared before any delete, so the offset never outlives the gesture, whether or not a
        // delete follows.
        setDragOffset(dragState, null)
        // The offset is negative upward. With a threshold of 40, an offset of -45 deletes and -30
        // does not. The last remaining scene is never deleted.
        if (dragged && -offset >= threshold && plan.scenes.size > 1) deleteScene(plan, actions, sceneState, localDraggingId)
    }

    private fun consumeUpwardDrag(change: androidx.compose.ui.input.pointer.PointerInputChange, over: Float, onOffset: (Float) -> Unit) {
        // Downward slop is left unconsumed, and the starting offset stays zero.
        if (over < 0) {
            change.consume()
            onOffset(over)
        }
    }

    private fun updateDragOffset(
        offset: Float,
        localDraggingId: String,
        dragState: MutableState<Pair<String, Float>?>,
        c: androidx.compose.ui.input.pointer.PointerInputChange,
    ): Float {
        // Downward movement brings the offset back toward zero but never past it: -10 plus 25
        // gives 0.
        val next = (offset + c.positionChange().y).coerceAtMost(0f)
        setDragOffset(dragState, localDraggingId to next)
        c.consume()
        return next
    }
}
