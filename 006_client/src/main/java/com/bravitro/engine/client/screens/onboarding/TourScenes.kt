/*
 * Three decorative onboarding animations (a reshaping picture frame, a page that fills in, and a
 * list of sources) are each driven by a looping 0..1 clock from sceneClock. segmentProgress turns
 * a window of that clock into a 0..1 sub-animation, so each element starts and finishes at a fixed
 * point in the loop. Bar draws a rounded bar filling a fraction of its parent's width. When a
 * scene is inactive or reduced motion is on, the clock stays still and the scene shows a single
 * frozen frame. Every scene clears its semantics, so screen readers skip its contents.
 */
package com.bravitro.engine.client.screens.onboarding

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.unit.Dp

import com.bravitro.engine.client.LocalSpacing
import com.bravitro.engine.client.LocalStringResolver
import com.bravitro.engine.client.strings.UiString
import com.bravitro.engine.client.theme.Dimens2
import com.bravitro.engine.client.theme.LocalReducedMotion

/**
 * Loop length for the Pages and Sources scenes.
 */
private const val sceneDurationMs = 6000

/** 0..1 clock, driven only while active + motion allowed; parked otherwise. */
@Composable
private fun sceneClock(active: Boolean, cycleMs: Int, hold: Float = 1.35f): Float {
    val reduced = LocalReducedMotion.current
    // A parked clock shows the end state when hold > 1 (1f) and the start state otherwise (0f), so
    // Pages and Sources freeze on their finished frame while Pictures freezes on the first shape.
    if (reduced || !active) return if (hold > 1f) 1f else 0f
    // This call sits after the early return, so its state exists only while the scene is
    // animating. Each time it runs again, the loop starts over from 0.
    val transition = rememberInfiniteTransition(label = "tour-scene")
    val value by transition.animateFloat(
        initialValue = 0f,
        // hold > 1 keeps the clock parked at 1 for the rest of each loop.
        targetValue = hold,
        animationSpec = infiniteRepeatable(
            animation = tween(cycleMs, easing = LinearEasing),
            repeatMode = RepeatMode.Restart,
        ),
        label = "clock",
    )
    // With the default hold 1.35 and a 6000 ms loop, the value reaches 1 after about 4444 ms and
    // is capped there for the remaining ~1556 ms. With hold 1, the cap of hold - 0.0001 keeps the
    // value just below 1, so callers multiplying by a count never reach that count.
    return if (hold > 1f) value.coerceAtMost(1f) else value.coerceAtMost(hold - 0.0001f)
}

/** 0..1 progress of a sub-animation within the looping clock. */
private fun segmentProgress(clock: Float, start: Float, span: Float): Float =
    ((clock - start) / span).coerceIn(0f, 1f)

// ── Pictures scene ───────────────────────────────────────────────────────
// A frame springs through aspect ratios, labels underneath light up in turn.
private val shapeRatios = listOf(
    UiString.IMAGE_SHAPE_SQUARE to 1f,
    UiString.IMAGE_SHAPE_PORTRAIT to 4f / 5f,
    UiString.IMAGE_SHAPE_STORY to 9f / 16f,
    UiString.IMAGE_SHAPE_WIDE to 16f / 9f,
)

/**
 * Four shapes times 1600 ms gives PicturesScene a 6400 ms loop.
 */
private const val shapeStepMs = 1600L // time each shape stays selected

/**
 * Passing hold = 1 gives no pause at the end of the loop, so the shapes cycle continuously. When
 * parked, the clock is 0, so the square stays selected.
 */
@Composable
fun PicturesScene(active: Boolean, size: Dp) {
    val strings = LocalStringResolver.current
    val dimens = LocalSpacing.current
    val scheme = MaterialTheme.colorScheme
    // One clock loop walks through every shape once.
    val clock = sceneClock(active, cycleMs = (shapeStepMs * shapeRatios.size).toInt(), hold = 1f)
    // Clock 0.6 gives 0.6 * 4 = 2.4, which truncates to index 2 (story). The modulo keeps the
    // index in range even if the clock were exactly 1.
    val index = ((clock * shapeRatios.size).toInt()) % shapeRatios.size
    // Only the index changes in steps. The spring eases the ratio toward each new target, and with
    // damping 0.6 it overshoots a little before settling.
    val aspect by animateFloatAsState(
        targetValue = shapeRatios[index].second,
        animationSpec = spring(dampingRatio = 0.6f, stiffness = 400f),
        label = "frame",
    )
    // clearAndSetSemantics also hides the shape label texts below, not just the frame.
    Column(
        // Decorative demo.
        modifier = Modifier.clearAndSetSemantics {},
        verticalArrangement = Arrangement.spacedBy(dimens.sectionGap),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The outer box stays size by size, so the layout does not shift while the frame reshapes
        // inside it.
        Box(modifier = Modifier.size(size), contentAlignment = Alignment.Center) {
            // The frame is fitted inside the square. Wide 16:9 gives full width and height size *
            // 9/16. Portrait 0.8 gives width 0.8 * size and full height.
            val frameWidth = if (aspect >= 1f) size else size * aspect
            val frameHeight = if (aspect >= 1f) size / aspect else size
            Box(
                modifier = Modifier
                    .size(frameWidth, frameHeight)
                    .clip(MaterialTheme.shapes.extraLarge)
                    .background(
                        Brush.linearGradient(
                            listOf(
                                scheme.tertiaryContainer,
                                scheme.primary,
                                scheme.primaryContainer,
                            ),
                        ),
                    )
                    .border(Dimens2.borderWidth, scheme.outlineVariant, MaterialTheme.shapes.extraLarge),
            )
        }
        Row(
            horizontalArrangement = Arrangement.spacedBy(dimens.small),
            verticalAlignment = Alignment.Top,
        ) {
            // The chip matching the current index is the only one drawn in primary colours, so the
            // highlight moves in step with the frame's target ratio.
            shapeRatios.forEachIndexed { i, (label, _) ->
                Surface(
                    shape = CircleShape,
                    color = if (i == index) scheme.primary else scheme.surfaceContainerHigh,
                ) {
                    Text(
                        text = strings.resolve(label),
                        modifier = Modifier.padding(horizontal = dimens.medium, vertical = dimens.extraSmall),
                        color = if (i == index) scheme.onPrimary else scheme.onSurfaceVariant,
                        maxLines = 1,
                        style = MaterialTheme.typography.labelLarge,
                    )
                }
            }
        }
    }
}

// ── Pages scene ──────────────────────────────────────────────────────────
// A sheet of text lines fills in, then page rows are checked off one by one.
@Composable
fun PagesScene(active: Boolean, size: Dp) {
    val dimens = LocalSpacing.current
    val scheme = MaterialTheme.colorScheme
    // The default hold makes the sheet sit fully drawn for about a quarter of each loop before
    // starting over.
    val clock = sceneClock(active, sceneDurationMs)
    Surface(
        modifier = Modifier
            .width(size)
            // Decorative animated demo.
            .clearAndSetSemantics {},
        shape = MaterialTheme.shapes.extraLarge,
        color = scheme.surfaceContainerHigh,
    ) {
        Column(
            modifier = Modifier.padding(dimens.large),
            verticalArrangement = Arrangement.spacedBy(dimens.small),
            horizontalAlignment = Alignment.Start,
        ) {
            // The title bar grows over clock 0 to 0.12 up to 60% width. At clock 0.06 it is 0.5 *
            // 0.6 = 30% wide.
            Bar(segmentProgress(clock, 0f, 0.12f) * 0.6f, dimens.medium, scheme.primary)
            // Text line i starts at 0.12 + 0.08i and lasts 0.12, so the lines overlap. The last
            // one finishes at 0.28 + 0.12 = 0.40.
            val src = listOf(0.95f, 0.85f, 0.7f)
            src.forEachIndexed { i, f ->
                Bar(segmentProgress(clock, 0.12f + i * 0.08f, 0.12f) * f, dimens.small, scheme.outlineVariant)
            }
            // Page rows: a check box fills in and ticks, then its line grows.
            repeat(3) { i ->
                val rowP = segmentProgress(clock, 0.5f + i * 0.14f, 0.08f)
                // rowP for row i runs from 0.5 + 0.14i over 0.08 of the clock. Row 0 runs
                // 0.50–0.58 and row 2 runs 0.78–0.86, so all checks finish before the clock parks
                // at 1.
                Row(
                    horizontalArrangement = Arrangement.spacedBy(dimens.small),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The box turns primary as soon as rowP is above 0, while the check inside
                    // scales from 0 to full size as rowP rises.
                    Box(
                        modifier = Modifier
                            .size(dimens.large)
                            .clip(MaterialTheme.shapes.extraSmall)
                            .background(
                                if (rowP > 0f) scheme.primary else scheme.surfaceContainerHigh,
                            )
                            .border(Dimens2.borderWidth, scheme.primary, MaterialTheme.shapes.extraSmall),
                        contentAlignment = Alignment.Center,
                    ) {
                        Icon(
                            imageVector = Icons.Filled.Check,
                            contentDescription = null,
                            modifier = Modifier.graphicsLayer {
                                scaleX = rowP
                                scaleY = rowP
                            },
                            tint = scheme.onPrimary,
                        )
                    }
                    // The line's window starts 0.08 before the row's check window. Row 0's line
                    // grows over 0.42–0.54 to 70% width.
                    Bar(
                        0.7f * segmentProgress(clock, 0.5f + i * 0.14f - 0.08f, 0.12f),
                        dimens.small,
                        scheme.outlineVariant,
                    )
                }
            }
        }
    }
}

// ── Sources scene ────────────────────────────────────────────────────────
// Lens pings, sources stream in, one is flagged as paywalled and slides out.
@Composable
fun SourcesScene(active: Boolean, size: Dp) {
    val dimens = LocalSpacing.current
    val scheme = MaterialTheme.colorScheme
    // The clock is shared by the ping, the four rows and the paywall flag, so their timings are
    // fixed relative to one another.
    val clock = sceneClock(active, sceneDurationMs)
    Column(
        modifier = Modifier
            .width(size)
            // Decorative animated demo.
            .clearAndSetSemantics {},
        verticalArrangement = Arrangement.spacedBy(dimens.small),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Lens ping — starts enlarged, then settles.
        val pingScale = 1f + 0.15f * (1f - segmentProgress(clock, 0f, 0.1f))
        // pingScale is 1.15 at clock 0 and falls linearly to 1.0 by clock 0.1, then stays there.
        Surface(
            modifier = Modifier
                .size(dimens.minTouchTarget)
                .graphicsLayer {
                    scaleX = pingScale
                    scaleY = pingScale
                },
            shape = CircleShape,
            color = scheme.primary,
        ) {
            Box(contentAlignment = Alignment.Center) {
                Icon(
                    imageVector = Icons.Filled.Search,
                    contentDescription = null,
                    tint = scheme.onPrimary,
                )
            }
        }
        // Source rows stream in one by one.
        repeat(4) { i ->
            val p = segmentProgress(clock, 0.10f + i * 0.10f, 0.12f)
            // Row 2 arrives over 0.30–0.42, turns red at 0.6, then slides out over 0.72–0.90. On
            // the parked clock of 1, it has zero height and zero alpha.
            val paywalled = i == 2 && clock >= 0.6f
            // Only the paywalled row slides out.
            val slideOut = if (i == 2) segmentProgress(clock, 0.72f, 0.18f) else 0f
            // Shrinking the height with slideOut lets the rows below close the gap. Alpha and
            // translationX fade the row and push it right by its own width.
            Surface(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(dimens.minTouchTarget * (1f - slideOut))
                    .graphicsLayer {
                        alpha = p * (1f - slideOut)
                        // Inside graphicsLayer, this.size is the layer's pixel size, not the Dp
                        // parameter. Each row drops in from one row-height above its place as p
                        // goes from 0 to 1.
                        translationY = (1f - p) * -this.size.height
                        translationX = slideOut * this.size.width
                    },
                shape = MaterialTheme.shapes.large,
                color = if (paywalled) scheme.errorContainer else scheme.surfaceContainerHigh,
            ) {
                Row(
                    modifier = Modifier.padding(horizontal = dimens.medium),
                    horizontalArrangement = Arrangement.spacedBy(dimens.small),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // Status dot — red while paywalled.
                    Box(
                        modifier = Modifier
                            .size(dimens.medium)
                            .clip(CircleShape)
                            .background(if (paywalled) scheme.error else scheme.primary),
                        contentAlignment = Alignment.Center,
                    ) {
                        // The close mark shows only on the paywalled row, on top of the red dot.
                        if (paywalled) {
                            Icon(
                                imageVector = Icons.Outlined.Close,
                                contentDescription = null,
                                tint = scheme.onError,
                            )
                        }
                    }
                    // These bars are not animated. Each row has its own fixed width fraction, and
                    // row 2's bar turns error-coloured along with the row.
                    Bar(
                        listOf(0.8f, 0.65f, 0.75f, 0.55f)[i],
                        dimens.small,
                        if (paywalled) scheme.error else scheme.outlineVariant,
                    )
                }
            }
        }
    }
}

@Composable
private fun Bar(fraction: Float, height: Dp, color: Color) {
    // A fraction of zero or less still takes up the bar's height, so rows and spacing do not jump
    // before a bar starts growing. Callers in this file pass at most 0.95.
    if (fraction <= 0f) {
        Box(modifier = Modifier.height(height))
        return
    }
    Box(
        modifier = Modifier
            .fillMaxWidth(fraction)
            .height(height)
            .clip(CircleShape)
            .background(color),
    )
}
