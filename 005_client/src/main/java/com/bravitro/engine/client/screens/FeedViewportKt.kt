package com.bravitro.engine.client.screens

import androidx.compose.foundation.gestures.animateScrollBy
import androidx.compose.foundation.gestures.scrollBy
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.layout
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import com.bravitro.engine.client.theme.Spacing

internal const val runRequest = "request"

const val visibleItemLimit = 10

val defaultSpacing: Dp = Spacing.defaults().spacingRegular
val wideSpacing: Dp = Spacing.defaults().large
private const val maxScrollSteps = 200

fun LazyListScope.feedItem(
    key: String,
    contentType: String,
    content: @Composable ColumnScope.() -> Unit,
) {
    item(key = key, contentType = contentType) {
        SelectionContainer {
            Column(
                modifier = Modifier.applyTopSpacing(
                    topSpacing = if (contentType == runRequest) wideSpacing else defaultSpacing
                ),
                verticalArrangement = Arrangement.spacedBy(defaultSpacing),
                content = content,
            )
        }
    }
}

/** Adds [topSpacing] above the content, unless the content measures zero height. */
fun Modifier.applyTopSpacing(topSpacing: Dp = defaultSpacing) = this.then(
    Modifier.layout { measurable, constraints ->
        val placeable = measurable.measure(constraints)
        // A zero-height child gets no spacing, so an empty item leaves no gap in the list.
        if (placeable.height == 0) {
            layout(placeable.width, 0) {}
        } else {
            // With 8dp at density 2.5 the child is placed 20px down and the reported height grows
            // by 20px.
            val yOffset = topSpacing.roundToPx()
            layout(
                width = placeable.width,
                height = placeable.height + yOffset,
            ) {
                placeable.place(x = 0, y = yOffset)
            }
        }
    }
)

/** Hands the pointer events over this element to a watcher bound to [trackUserScroll]. */
fun Modifier.pointerPosition(
    trackUserScroll: VisibleItemTracker
): Modifier = this.pointerInput(trackUserScroll) {
    awaitPointerEventScope { with(PressScrollWatcher(trackUserScroll)) { watch() } }
}

/**
 * Pages up, then down, one viewport at a time looking for an item with [key], and animates to it
 * once it is visible. Returns false if it was not found in either direction.
 */
suspend fun LazyListState.scrollToItemByKey(key: Any): Boolean {
    for (direction in listOf(-1f, 1f)) {
        var steps = 0
        // Caps each direction at 200 pages so a list that keeps growing cannot keep the search
        // going forever.
        while (steps++ < maxScrollSteps) {
            layoutInfo.visibleItemsInfo
                .firstOrNull { it.key == key }
                ?.let {
                    animateScrollToItem(it.index)
                    return true
                }
            // A viewport of zero height would make scrollBy move nothing and end the search early,
            // so at least one pixel is scrolled per step.
            val viewportHeight = layoutInfo.viewportSize.height.coerceAtLeast(1)
            // Zero consumed means this direction has hit its edge, so the search turns to the
            // other direction.
            if (scrollBy(direction * viewportHeight) == 0f) break
        }
    }
    return false
}

/** Jumps to the last item, then scrolls a few more times until its bottom edge and trailing padding are in view. */
suspend fun LazyListState.scrollToEnd() {
    val total = layoutInfo.totalItemsCount
    if (total == 0) return
    scrollToItem(total - 1)
    // Item sizes can change after the jump, so the distance is measured again on each of at most
    // four passes.
    repeat(maxSlots) {
        if (!canScrollForward) return
        val emItem = layoutInfo.visibleItemsInfo.lastOrNull() ?: return
        // Distance from the last item's bottom plus trailing padding to the viewport end; the
        // floor of 1 keeps each pass moving even when rounding leaves it at zero.
        val distance = (
                emItem.offset + emItem.size + layoutInfo.afterContentPadding - layoutInfo.viewportEndOffset
                ).coerceAtLeast(1)
        animateScrollBy(distance.toFloat())
    }
}

private const val maxSlots = 4

/**
 * Shows [content] while [shown], recording its measured height under [key] in [viewport].
 * Once hidden, a spacer of the recorded height stays in its place as long as [key] is among the
 * viewport's visible keys; after that the recorded height is dropped.
 */
@Composable
fun HeldWhileInView(
    viewport: VisibleItemTracker,
    key: String,
    shown: Boolean,
    content: @Composable () -> Unit,
) {
    val isItemVisible = viewport.visibleKeys.contains(key)
    var height: Int? = null
    if (shown) {
        // Records the latest measured height while shown, so the spacer can match it after hiding.
        Box(modifier = Modifier.onSizeChanged { viewport.keyIndexMap[key] = it.height }) {
            content()
        }
    } else if (isItemVisible) {
        // Stays null when no height was recorded, in which case no spacer is drawn.
        height = viewport.keyIndexMap[key]
    }
    height?.let {
        Spacer(modifier = Modifier.height(with(LocalDensity.current) { it.toDp() }))
    }
    // Drops the recorded height only once the item is hidden and out of view, so scrolling back
    // shows no stale gap.
    LaunchedEffect(shown, isItemVisible) {
        if (!shown && !isItemVisible) {
            viewport.keyIndexMap.remove(key)
        }
    }
}

fun runRequestKey(index: Int) = "run:${index}:request"
fun runReplyKey(index: Int) = "run:${index}:reply"
fun runOfferKey(index: Int) = "run:${index}:offer"
fun runNotesKey(index: Int) = "run:${index}:notes"
fun mediaKey(path: String) = "media:$path"
