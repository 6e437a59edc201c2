package com.bravitro.engine.client.render.storeshots

import androidx.compose.ui.ImageComposeScene
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.TextLayoutResult
import com.bravitro.engine.api.i18n.Language
import java.io.File
import java.lang.Character.UnicodeScript
import org.jetbrains.skia.Image
import org.jetbrains.skia.Rect as SkRect
import org.jetbrains.skia.Surface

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
            // Only the captured frame is kept: each settling frame's image is freed at once (an animation otherwise holds
            // up to MAX_FRAMES full-size images in native memory until they are collected).
            scene.render(nanos).close()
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
     * of the scene's height. A lazy list composes only the items on screen: while no node is tagged
     * [tag], the largest scrolling container moves down a page at a time (at most [MAX_PAGES]) for it to mount.
     */
    fun scrollToAnchor(tag: String, fraction: Float = 0f, last: Boolean = false) {
        var pages = 0
        while (nodeOf(tag) == null && pages++ < MAX_PAGES) {
            val scroller = nodes().filter { it.config.getOrNull(SemanticsActions.ScrollBy) != null }
                .maxByOrNull { it.boundsInRoot.height * it.boundsInRoot.width } ?: break
            scrollNode(scroller, scroller.boundsInRoot.height)
        }
        val node = requireNotNull(if (last) nodesOf(tag).lastOrNull() else nodeOf(tag)) { "no node tagged $tag" }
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

    /** Renders frames until a node tagged [tag] is on screen; fails after [MAX_FRAMES] frames. */
    fun awaitMount(tag: String) {
        var n = 0
        while (nodeOf(tag) == null) {
            check(n++ < MAX_FRAMES) { "$tag never mounted" }
            settle()
        }
    }

    /**
     * Waits for the node tagged [tag] (the [last] one when several are), then scrolls it to [at] of
     * the scene's height (the top when null).
     */
    fun awaitAnchor(tag: String, at: Float?, last: Boolean = false) {
        awaitMount(tag)
        scrollToAnchor(tag, at ?: 0f, last)
    }

    /** Bounds of the node tagged [tag], for the frame's sidecar; null when it is not on screen. */
    fun measure(tag: String): Rect? = boundsOfTag(tag)

    /**
     * The texts on screen checked for [language]: a button label cut short, a word a wrap broke,
     * and a text in another script than the language's (the [fixture]'s own texts excepted) refuse
     * the frame. Facts name each faulty text's bounds.
     */
    fun scan(language: Language, fixture: StoreFixture): FrameChecks {
        val own = listOfNotNull(fixture.requestText, fixture.title) +
            fixture.allRuns.flatMap { run -> run.events.mapNotNull { it.text } }
        val scripts = PngWriter.scriptsOf(language)
        val facts = linkedMapOf<String, String>()
        val refusals = mutableListOf<String>()
        for (text in drawnTexts()) {
            val script = PngWriter.scriptOf(text.text)
            val foreign = script != null && script != UnicodeScript.LATIN && script !in scripts &&
                own.none { text.text in it }
            val faults = listOfNotNull(
                "cut: ${text.text}".takeIf { text.cut && text.onButton },
                text.brokenWords.takeIf { it.isNotEmpty() }?.let { "broken_word: ${it.joinToString()} in ${text.text}" },
                "script: ${text.text}".takeIf { foreign },
            )
            if (faults.isEmpty()) continue
            refusals += faults
            facts[text.text] = with(text.bounds) { "$left,$top,$width,$height" }
        }
        return FrameChecks(facts, refusals)
    }

    /**
     * Draws the scene for [cards] after [prepare] has set it up, and crops each card (the
     * [StoreCard.index]-th node its tag names; a tag ending in `*` or `:` names a prefix) into
     * [sidecar] as `<index>-<role>.png`. A card cut by the scene's edge is marked clipped; a card
     * not on screen fails the frame. [materialLookup] and [materialFiles] stand for the pictures the
     * screen shows by itself.
     */
    @Suppress("UNUSED_PARAMETER")
    fun renderCards(
        cards: List<StoreCard>,
        sidecar: File,
        density: Float,
        materialLookup: (String) -> File?,
        materialFiles: List<String>,
        prepare: (CaptureRenderer) -> Unit,
    ): List<CapturedCard> {
        settle()
        prepare(this)
        settle()
        val image = capture()
        sidecar.mkdirs()
        return image.use { cards.mapIndexed { i, card ->
            val bounds = nodesOf(card.tag).getOrNull(card.index)?.boundsInRoot
                ?: error("card ${card.tag} #${card.index} is not on screen")
            val crop = bounds.intersect(Rect(0f, 0f, image.width.toFloat(), image.height.toFloat()))
            val w = crop.width.toInt()
            val h = crop.height.toInt()
            val name = "$i-${card.role}.png"
            Surface.makeRasterN32Premul(w, h).use { surface ->
                surface.canvas.drawImageRect(image, SkRect.makeXYWH(crop.left, crop.top, w.toFloat(), h.toFloat()), SkRect.makeWH(w.toFloat(), h.toFloat()))
                surface.makeImageSnapshot().use { PngWriter.write(it, File(sidecar, name)) }
            }
            CapturedCard(name, card.role, card.tag, w, h, clipped = crop != bounds, density = density)
        } }
    }

    fun drawnTexts(): List<WrappedText> = nodes().mapNotNull { node ->
        val text = node.config.getOrNull(SemanticsProperties.Text)?.joinToString("") { it.text } ?: return@mapNotNull null
        // A text with no area on screen (clipped away or never placed) shows no word to break.
        if (node.boundsInRoot.isEmpty) return@mapNotNull null
        val layouts = mutableListOf<TextLayoutResult>()
        node.config.getOrNull(SemanticsActions.GetTextLayoutResult)?.action?.invoke(layouts)
        val layout = layouts.firstOrNull() ?: return@mapNotNull null
        // A line that ends between two letters broke the word it ends in.
        val broken = (0 until layout.lineCount - 1).mapNotNull { line ->
            val end = layout.getLineEnd(line)
            if (end in 1 until text.length && text[end - 1].isLetter() && text[end].isLetter()) {
                text.substring(0, end).takeLastWhile { it.isLetter() } + text.substring(end).takeWhile { it.isLetter() }
            } else {
                null
            }
        }
        val onButton = generateSequence(node) { it.parent }.any { it.config.getOrNull(SemanticsProperties.Role) == Role.Button }
        // Cut: characters past the last line laid out, or an ellipsis on it (a sub-pixel overflow is not a cut).
        val last = layout.lineCount - 1
        val cut = layout.isLineEllipsized(last) || layout.getLineEnd(last, visibleEnd = true) < text.trimEnd().length
        WrappedText(text, node.boundsInRoot, cut, broken, layout.lineCount, onButton)
    }

    private fun scrollNode(node: SemanticsNode, deltaPx: Float) {
        node.config[SemanticsActions.ScrollBy].action?.invoke(0f, deltaPx)
        settle()
    }

    private fun centreOf(tag: String): Offset = requireNotNull(boundsOfTag(tag)) { "no node tagged $tag" }.center

    private fun nodeOf(tag: String): SemanticsNode? = nodesOf(tag).firstOrNull()

    /** Nodes tagged [tag], in tree order; a tag ending in `*` or `:` matches every tag it starts. */
    private fun nodesOf(tag: String): List<SemanticsNode> = nodes().filter { node ->
        val own = node.config.getOrNull(SemanticsProperties.TestTag) ?: return@filter false
        if (tag.endsWith('*') || tag.endsWith(':')) own.startsWith(tag.trimEnd('*')) else own == tag
    }

    private fun nodes(): List<SemanticsNode> = scene.semanticsOwners.flatMap { owner -> subtree(owner.unmergedRootSemanticsNode).toList() }

    private companion object {
        /** One frame at 60 frames a second. */
        const val FRAME_NANOS = 16_666_667L
        /** Cap on the frames one settle renders while the scene keeps invalidating. */
        const val MAX_FRAMES = 600
        /** Cap on the pages [scrollToAnchor] scrolls looking for an anchor that is not yet composed. */
        const val MAX_PAGES = 20
    }
}

/** [node] and every node under it, in tree order (a node before its children, children in order). */
internal fun subtree(node: SemanticsNode): Sequence<SemanticsNode> = sequence {
    yield(node)
    node.children.forEach { yieldAll(subtree(it)) }
}
