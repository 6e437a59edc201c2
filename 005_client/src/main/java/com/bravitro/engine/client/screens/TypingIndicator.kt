@file:OptIn(androidx.compose.material3.ExperimentalMaterial3ExpressiveApi::class)

package com.bravitro.engine.client.screens

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.StartOffset
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.MaterialShapes
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.toPath
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Matrix
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.liveRegion
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import androidx.graphics.shapes.Morph
import com.bravitro.engine.client.UiTestTags
import com.bravitro.engine.client.theme.LocalReduceMotion
import com.bravitro.engine.client.theme.activeControlColors

/*
 * Animated typing/operation indicators.
 *
 * [WorkingIndicator] is the row shown while an operation is in progress. It
 * renders the three-dot animation beside the current operation's web-source
 * progress (when available).
 *
 * [TypingDots] is the bare dot row.
 *
 * All dot/turn animation freezes under `LocalReduceMotion` (dots render as
 * flat circles).
 */

// --- Dots animation ---------------------------------------------------------
// Varied shapes, morphing and rotating gently in a wave.
private val shapes = listOf(
    MaterialShapes.Cookie4Sided,
    MaterialShapes.Sunny,
    MaterialShapes.Clover4Leaf,
)

/** Smooth, expressive deceleration. */
private val easing = CubicBezierEasing(0.2f, 0f, 0f, 1f)

/** Per-dot breathe + morph cycle length. */
private const val DOT_DURATION_MS = 600

/** Base turn cycle length; scaled per dot so the dots don't rotate together. */
private const val TURN_DURATION_MS = 1800

/** Baseline scale so every dot stays visible, even at the shrunk frame. */
private const val MIN_SCALE = 0.55f

/** Dot size used when the text style's font size isn't given in sp. */
private val FallbackDotSize = 12.dp

/**
 * "Working" indicator for in-flight operations: the dots come first,
 * followed by the web-source progress of the first operation that isn't
 * paused (or the first operation if all are paused). Nothing is shown when
 * [operations] is empty.
 *
 * A Stop button is shown when the displayed operation can be stopped and
 * [onStop] returns a click handler for it; return `null` to hide the button.
 */
@Composable
fun WorkingIndicator(
    operations: List<OperationProgress>,
    onStop: (OperationProgress) -> (() -> Unit)?,
    modifier: Modifier = Modifier,
) {
    // Prefer the first operation that isn't paused.
    val operation = operations.firstOrNull { !it.paused }
        ?: operations.firstOrNull() ?: return
    // Only running operations are described; when every operation is paused this is an empty
    // string even though a row is shown.
    val cancelDescription = operations
        .filter { !it.paused }
        .joinToString(". ") { describeOperation(it) }
    // Stop is offered only when the operation can be stopped and the caller supplies a handler.
    val cancel = if (operation.canStop) onStop(operation) else null
    val inlineProgress = operation.sources
    // Expansion state is kept by call position, not per operation, so it stays when a different
    // operation becomes the displayed one.
    var expanded by remember { mutableStateOf(false) }
    // Under reduce-motion the AnimatedVisibility enter/exit transitions are skipped.
    val reduceMotion = LocalReduceMotion.current
    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = 4.dp, vertical = 8.dp),
    ) {
        if (operation.steps != null) {
            // Operations with steps get their own step view.
            RunStepsIndicator(operation)
        } else {
            // Per-operation test tag, so concurrent rows of the same kind stay distinct.
            val rowSemanticsBase = Modifier
                .fillMaxWidth()
                .testTag(tag = UiTestTags.operationKey(operation.kind.name.lowercase(), operation.id))
            // Workflow rows additionally carry the last-activity tag.
            val rowSemantics = if (operation.kind == OperationKind.WORKFLOW) {
                // Testing by either tag finds a workflow row.
                rowSemanticsBase.testTag(tag = "engine.session_detail.last_activity")
            } else rowSemanticsBase
            Row(
                modifier = rowSemantics.semantics(mergeDescendants = false) { applyDescription(cancelDescription, this) },
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                TypingDots()
                if (inlineProgress != null) {
                    WebSourcesLine(
                        progress = inlineProgress,
                        onToggle = { expanded = !expanded },
                        modifier = Modifier.weight(1f, fill = false),
                    )
                }
                if (cancel != null) {
                    TextButton(
                        onClick = cancel,
                        content = {
                            Text("Stop")
                        },
                    )
                }
            }
            // Hidden whenever there is no progress, even if expanded was left true.
            AnimatedVisibility(
                visible = inlineProgress != null && expanded,
                enter = if (reduceMotion) {
                    EnterTransition.None
                } else {
                    fadeIn() + expandVertically()
                },
                exit = if (reduceMotion) {
                    ExitTransition.None
                } else {
                    fadeOut() + shrinkVertically()
                },
            ) {
                // The null check is repeated because the content lambda can still run during the
                // exit transition.
                inlineProgress?.let { progress ->
                    WebSourcesList(
                        progress,
                        modifier = Modifier.padding(top = 6.dp),
                    )
                }
            }
        }
    }
}

/**
 * Three rotating shapes that morph out of circles, sized relative to the
 * surrounding [textStyle] (or [FallbackDotSize] when its font size isn't in
 * sp). Under the reduce-motion setting the canvas falls back to three flat
 * colored circles — same frame, same tint, just no movement.
 */
@Composable
fun TypingDots(
    textStyle: TextStyle = MaterialTheme.typography.bodyLarge,
    fraction: Float = 0.75f,
    color: Color = activeControlColors().color,
) {
    val dotSize = if (textStyle.fontSize.isSp) {
        // At a 16sp body font and the default fraction of 0.75 the dot is 12dp, spaced 7.2dp apart
        // in a 16.8dp canvas.
        with(LocalDensity.current) { textStyle.fontSize.toDp() } * fraction
    } else {
        FallbackDotSize
    }
    val reduceMotion = LocalReduceMotion.current
    // Each morph starts from a circle, so progress 0 draws a circle and progress 1 draws the
    // target shape.
    val morphs = remember { shapes.map { Morph(MaterialShapes.Circle, it) } }
    val infinite = rememberInfiniteTransition(label = "typing-dots")
    Row(
        horizontalArrangement = Arrangement.spacedBy(dotSize * 0.6f),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        morphs.forEachIndexed { index, morph ->
            // One morph/breathe timeline per dot, phase-shifted by the start
            // offset to give a wave. Turning uses a separate, slower timeline
            // per dot. `null` under reduce motion so no repeating transition
            // is created.
            val linearProgress = if (reduceMotion) null else
                infinite.animateFloat(
                    initialValue = 0f,
                    targetValue = 1f,
                    animationSpec = infiniteRepeatable(
                        animation = tween(DOT_DURATION_MS, easing = easing),
                        repeatMode = RepeatMode.Reverse,
                        initialStartOffset = StartOffset(DOT_DURATION_MS * index / shapes.size),
                    ),
                    label = "dot-$index",
                )
            val turnProgress = if (reduceMotion) null else
                infinite.animateFloat(
                    initialValue = 0f,
                    targetValue = 360f,
                    animationSpec = infiniteRepeatable(
                        animation = tween(
                            // Distinct multipliers so the three dots don't rotate in lockstep.
                            durationMillis = TURN_DURATION_MS * (index + 2),
                            easing = LinearEasing,
                        ),
                    ),
                    label = "turn-$index",
                )
            // Remembered per morph so the same path is reused across draws.
            val path = remember(morph) { Path() }
            // Canvas is 1.4 times the dot size so a fully grown, rotated shape has room around it.
            Canvas(modifier = Modifier.size(dotSize * 1.4f)) {
                drawMorphDot(
                    progress = linearProgress,
                    turn = turnProgress,
                    morph = morph,
                    path = path,
                    dotColor = color,
                )
            }
        }
    }
}

/**
 * Builds the one-line description of an operation for the accessibility
 * tree from its title and detail.
 */
private fun describeOperation(op: OperationProgress): String {
    // Null title or detail is dropped; with both null the description is empty.
    return listOfNotNull(op.title, op.detail).joinToString(" · ")
}

/**
 * Sets the content description and a polite live region on this
 * [SemanticsPropertyReceiver].
 */
private fun applyDescription(cancelDescription: String, receiver: SemanticsPropertyReceiver) {
    receiver.apply {
        contentDescription = cancelDescription
        // Polite live region announces description changes without interrupting current speech.
        liveRegion = LiveRegionMode.Polite
    }
}

/**
 * Draws one morphing dot, scaled and tinted by the morph progress and
 * rotated by the turn angle.
 */
private fun DrawScope.drawMorphDot(
    progress: State<Float>?,
    turn: State<Float>?,
    morph: Morph,
    path: Path,
    dotColor: Color,
) {
    val morphProgress = progress?.value ?: 0f
    val turnDegrees = turn?.value ?: 0f
    // Dot spans 55% of the canvas at progress 0 and 100% at progress 1; on a 16.8px canvas that is
    // about 9.2px to 16.8px.
    val dotSizePx = minOf(size.width, size.height) *
            (MIN_SCALE + 0.45f * morphProgress)
    // morph.toPath rewrites the remembered path each draw; the matrix below assumes it comes back
    // in unit coordinates, so it is transformed here rather than kept transformed across frames.
    morph.toPath(morphProgress, path)
    // Scale the unit-sized path to the dot size and center it.
    val matrix = Matrix().apply {
        // Offsets center the scaled path: with a 16.8px canvas and a 12px dot the path starts
        // 2.4px in on each axis.
        val cx = (size.width - dotSizePx) / 2f
        val cy = (size.height - dotSizePx) / 2f
        translate(cx, cy)
        scale(dotSizePx, dotSizePx)
    }
    path.transform(matrix)
    // Rotate around the center inside save()/restore().
    val ctx = drawContext
    val savedSize = ctx.size
    ctx.canvas.save()
    try {
        // Rotation happens about the canvas center, which is also where the path was centered, so
        // the dot spins in place.
        ctx.transform.rotate(turnDegrees, center)
        // Alpha follows the same 0.55 to 1.0 ramp as the scale, so a shrunk dot is also fainter;
        // under reduce motion both sit at 0.55.
        drawPath(path, dotColor.copy(alpha = MIN_SCALE + 0.45f * morphProgress))
    } finally {
        ctx.canvas.restore()
        // Restores the draw size alongside the canvas state so later drawing in this scope sees
        // the original size even if the rotate throws.
        ctx.size = savedSize
    }
}
