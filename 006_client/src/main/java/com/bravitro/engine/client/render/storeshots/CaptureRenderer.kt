package com.bravitro.engine.client.render.storeshots

import androidx.compose.ui.ImageComposeScene
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import org.jetbrains.skia.Image

/**
 * Drives a headless [scene] whose coroutine context is [dispatcher]: frames advance on a clock
 * of its own, the work the scene queued runs between frames, and nodes are found by test tag.
 * Bounds and scroll distances are in the scene's pixels.
 */
internal class CaptureRenderer(private val scene: ImageComposeScene, private val dispatcher: QueueDispatcher) {
    private var nanos = 0L

    /**
     * Renders [frames] frames, one frame time apart, then goes on while the scene still has
     * invalidations or queued work, at most [MAX_FRAMES] frames in all.
     */
    fun settle(frames: Int = 1) {
        var n = 0
        while (n < frames || (n < MAX_FRAMES && (scene.hasInvalidations() || !dispatcher.isIdle))) {
            dispatcher.drain()
            scene.render(nanos)
            nanos += FRAME_NANOS
            n++
        }
        dispatcher.drain()
    }

    /** The scene drawn at the current frame time. */
    fun capture(): Image = scene.render(nanos)

    /** Bounds of the first node tagged [tag], or null when none is on screen. */
    fun boundsOfTag(tag: String): Rect? = nodeOf(tag)?.boundsInRoot

    /** Presses and releases the primary button over the centre of the node tagged [tag]. */
    fun clickTag(tag: String) {
        val at = centreOf(tag)
        scene.sendPointerEvent(PointerEventType.Move, at)
        scene.sendPointerEvent(PointerEventType.Press, at)
        scene.sendPointerEvent(PointerEventType.Release, at)
        settle()
    }

    /** Moves the pointer over the centre of the node tagged [tag]. */
    fun hoverTag(tag: String) {
        scene.sendPointerEvent(PointerEventType.Move, centreOf(tag))
        settle()
    }

    /**
     * Scrolls the container of the node tagged [tag] until the node's top stands at [fraction]
     * of the scene's height.
     */
    fun scrollToAnchor(tag: String, fraction: Float = 0f) {
        val node = requireNotNull(nodeOf(tag)) { "no node tagged $tag" }
        val scroller = generateSequence(node.parent) { it.parent }
            .firstOrNull { it.config.getOrNull(SemanticsActions.ScrollBy) != null }
            ?: error("$tag is in no scrolling container")
        scrollNode(scroller, node.boundsInRoot.top - fraction * generateSequence(node) { it.parent }.last().size.height)
    }

    /** Scrolls the largest scrolling container by [deltaPx]; a negative delta scrolls up. */
    fun scrollBy(deltaPx: Float) {
        val scroller = nodes().filter { it.config.getOrNull(SemanticsActions.ScrollBy) != null }
            .maxByOrNull { it.boundsInRoot.height * it.boundsInRoot.width }
            ?: error("no scrolling container")
        scrollNode(scroller, deltaPx)
    }

    private fun scrollNode(node: SemanticsNode, deltaPx: Float) {
        node.config[SemanticsActions.ScrollBy].action?.invoke(0f, deltaPx)
        settle()
    }

    private fun centreOf(tag: String): Offset = requireNotNull(boundsOfTag(tag)) { "no node tagged $tag" }.center

    private fun nodeOf(tag: String): SemanticsNode? =
        nodes().firstOrNull { it.config.getOrNull(SemanticsProperties.TestTag) == tag }

    private fun nodes(): List<SemanticsNode> = scene.semanticsOwners.flatMap { owner ->
        generateSequence(listOf(owner.unmergedRootSemanticsNode)) { level -> level.flatMap { it.children }.ifEmpty { null } }
            .flatten()
            .toList()
    }

    private companion object {
        /** One frame at 60 frames a second. */
        const val FRAME_NANOS = 16_666_667L
        /** Cap on the frames one settle renders while the scene keeps invalidating. */
        const val MAX_FRAMES = 600
    }
}
