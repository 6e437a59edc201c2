/*
 * Scrolls the focused mark's text range into view, then flashes its highlight through the shared
 * Animatable. It reads the latest layout from the MutableState to build the scroll rectangle, and
 * panel.enabled picks the flash style.
 */
package com.bravitro.engine.client.screens

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

internal class HighlightScrollCoroutine(private val markFocus: MarkFocus?, private val ranges: List<MarkRange>, private val density: Density, private val requester: BringIntoViewRequester, private val panel: AnswerMarkPanel, private val animatable: Animatable<Float, AnimationVector1D>, private val textLayout: MutableState<TextLayoutResult?>) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        if (markFocus == null) return

        // first throws NoSuchElementException if no range carries the focused mark.
        val range = ranges.first { it.mark == markFocus.mark }
        // Scroll the focused range into view with some extra margin above and below it.
        val contextPx = with(density) { 48.dp.toPx() }
        // Stays null until text has been laid out, and bringIntoView then uses the whole element.
        // Otherwise end - 1 boxes the last character, treating end as exclusive.
        val boundingRect = textLayout.value?.let { layout ->
            Rect(
                left = 0f,
                top = layout.getBoundingBox(range.start).top - contextPx,
                right = layout.size.width.toFloat(),
                bottom = layout.getBoundingBox(range.end - 1).bottom + contextPx,
            )
        }
        requester.bringIntoView(boundingRect)

        // Flash the highlight: fade in and out slowly, or show it briefly when the panel is enabled.
        if (!panel.enabled) animatable.animateTo(1f, tween(250))
        else {
            // With the panel enabled, the highlight shows fully for 1.2 s and does not fade.
            animatable.snapTo(1f)
            delay(1_200)
            animatable.snapTo(0f)
            return
        }
        // Reached only when the panel is disabled, after the 250 ms fade-in.
        animatable.animateTo(0f, tween(1100))
    }
}
