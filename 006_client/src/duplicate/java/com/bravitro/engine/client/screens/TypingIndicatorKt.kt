/*
 * Compose UI that shows the progress of running operations in a chat session. WorkingIndicator
 * picks one operation to display. If that operation has steps, it hands off to RunStepsIndicator.
 * Otherwise it builds a row of animated TypingDots, the operation's title and detail, an optional
 * sources toggle and a stop button, and adds extra detail and summary views for workflow
 * operations. The row's accessibility label covers every non-paused operation and is announced
 * through a polite live region. TypingDots drives three morphing, rotating shapes from one shared
 * infinite transition.
 */
package com.bravitro.engine.client.screens

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.StartOffset
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.text.selection.DisableSelection
import androidx.compose.material3.MaterialShapes
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.toPath
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Matrix
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.rotate
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.liveRegion
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.graphics.shapes.Morph
import androidx.graphics.shapes.RoundedPolygon

import com.bravitro.engine.api.workflow.QueuedBehindDto
import com.bravitro.engine.client.LocalSpacing
import com.bravitro.engine.client.LocalStringResolver
import com.bravitro.engine.client.UiKeys
import com.bravitro.engine.client.strings.UiString
import com.bravitro.engine.client.theme.ColorParser
import com.bravitro.engine.client.theme.ReducedMotionLocals

/**
 * Status row for the running operation: typing dots, its title and detail,
 * an optional web-sources toggle and a stop action.
 */
@Suppress("detekt:CyclomaticComplexMethod", "detekt:LongMethod")
@Composable
fun WorkingIndicator(
    operations: List<OperationProgress>,
    onStop: (OperationProgress) -> () -> Unit,
    modifier: Modifier = Modifier,
    onOpenChat: ((chatId: String) -> Unit)? = null,
    onStopChat: ((chatId: String) -> Unit)? = null,
) {
    // Prefers the first non-paused operation and falls back to the first one when all are paused.
    // For example, [paused A, running B] shows B. An empty list returns before anything is
    // composed.
    val largest = operations.firstOrNull { !it.isPaused } ?: operations.firstOrNull() ?: return
    val active = operations.filter { !it.isPaused }
    // Joins the summary of every non-paused operation with ". ", so the spoken label can cover
    // more operations than the visible text does.
    val label = active.joinToString(". ") { summarizeOperation(it) }
    val sources = largest.sources
    // onStop is curried: it is called only for a stoppable operation and returns the click
    // handler. A null handler hides the Stop button.
    val onStopClick = if (largest.canStop) onStop(largest) else null
    // Remembered across recompositions and flipped by SourcesToggle. It can stay true after
    // sources become null, which is why the visibility check below also tests sources.
    var showSources by remember { mutableStateOf(false) }
    val reduced = ReducedMotionLocals.localReducedMotion().current
    val strings = LocalStringResolver.current
    val isScheduledWorkflow = largest.kind == OperationKind.WORKFLOW
    var showDetail by remember { mutableStateOf(false) }

    DisableSelection {
        Column(
            modifier = modifier
                .fillMaxWidth()
                .padding(horizontal = 4.dp, vertical = 8.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // An operation with steps replaces everything else here, so the sources list, the
            // workflow dialog and summary, and the queued-behind actions are all skipped.
            if (largest.steps != null) {
                RunStepsIndicator(largest)
            } else {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .testTag(
                            UiKeys.operationKey(
                                largest.kind.name.lowercase(),
                                largest.id,
                            ),
                        )
                        .let { if (isScheduledWorkflow) it.testTag("engine.session_detail.last_activity") else it }
                        .let {
                            // Only workflow rows become clickable. The click sets showDetail,
                            // which drives ProgressDetailDialog below.
                            if (isScheduledWorkflow) {
                                it.clickableWithLabel(strings.resolve(UiString.SETTINGS_PROGRESS_DETAIL)) {
                                    showDetail = true
                                }
                            } else {
                                it
                            }
                        },
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                ) {
                    TypingDots()
                    Text(
                        text = listOfNotNull(largest.title, largest.detail).joinToString(" · "),
                        // Screen readers hear every active operation, not only the shown one.
                        modifier = Modifier
                            .weight(1f, fill = false)
                            .testTag("engine.session.run_status")
                            .semantics { applyAccessibleLabel(label) },
                        style = MaterialTheme.typography.bodyLarge,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                    // Both the text and the toggle take weight without fill, so they share
                    // leftover space and the dots and Stop button keep their natural width.
                    if (sources != null) {
                        SourcesToggle(
                            sources,
                            { showSources = !showSources },
                            Modifier.weight(1f, fill = false),
                        )
                    }
                    if (onStopClick != null) {
                        TextButton(onClick = onStopClick) {
                            Text(strings.resolve(UiString.STOP))
                        }
                    }
                }
                if (isScheduledWorkflow) {
                    // The dialog is always composed for workflows and receives the flag. The close
                    // callback clears the flag, so the next click can reopen it.
                    ProgressDetailDialog(showDetail, { showDetail = false })
                }
                // With reduced motion, both transitions become None and the list appears and
                // disappears instantly.
                AnimatedVisibility(
                    visible = sources != null && showSources,
                    enter = if (reduced) EnterTransition.None else fadeIn() + expandVertically(),
                    exit = if (reduced) ExitTransition.None else fadeOut() + shrinkVertically(),
                ) {
                    // The content lambda cannot rely on the visible condition, so it checks
                    // sources again before drawing the list.
                    sources?.let {
                        SourcesList(
                            it,
                            Modifier.padding(top = 6.dp),
                        )
                    }
                }
                if (isScheduledWorkflow) {
                    WorkflowProgressSummary(largest)
                }
                // Shown only when the operation is queued behind another session.
                // QueuedBehindActions itself draws nothing when neither callback is given.
                largest.queuedBehind?.let { behind ->
                    QueuedBehindActions(behind, onOpenChat, onStopChat)
                }
            }
        }
    }
}

/**
 * One dot is drawn per shape, so this list sets both the number of dots and the spacing of their
 * start offsets.
 */
private val morphShapes: List<RoundedPolygon> = listOf(
    MaterialShapes.Cookie4Sided,
    MaterialShapes.Sunny,
    MaterialShapes.Clover4Leaf,
)

private val dotEasing = CubicBezierEasing(0.2f, 0f, 0f, 1f)
/**
 * With reverse repeat mode, this is half of a full pulse: 600 ms to grow and 600 ms to shrink.
 */
private const val dotDurationMs = 600
/**
 * Base time for one full turn, multiplied per dot below.
 */
private const val turnDurationMs = 1800
/**
 * Smallest scale a dot reaches. The same value is used as its alpha, so a dot at rest is drawn at
 * 55% size and 55% opacity.
 */
private const val minScaleFraction = 0.55f
private val defaultDotSize: Dp = 12.dp

@Suppress("detekt:MagicNumber")
@Composable
internal fun TypingDots(
    textStyle: TextStyle = MaterialTheme.typography.bodyLarge,
    fraction: Float = 0.75f,
    color: Color = ColorParser.palette().accent(),
) {
    // Derives dot size from the text size. For example, 16sp at font scale 1 gives 16dp × 0.75 =
    // 12dp. When the font size is not in sp (for instance unspecified), it uses the fixed 12dp.
    val dotSize = if (textStyle.fontSize.isSp) {
        with(LocalDensity.current) { textStyle.fontSize.toDp() } * fraction
    } else {
        defaultDotSize
    }
    val reduced = ReducedMotionLocals.localReducedMotion().current

    // Each morph runs from a circle at progress 0 to its target shape at progress 1. They are
    // built once and reused.
    val morphs = remember { morphShapes.map { Morph(MaterialShapes.Circle, it) } }

    val infiniteTransition = rememberInfiniteTransition(label = "typing-dots")

    Row(
        horizontalArrangement = Arrangement.spacedBy(dotSize * 0.6f),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        morphs.forEachIndexed { index, morph ->
            val progressState = if (reduced) {
                null
            } else {
                // The start offset staggers the dots by index × 600 / 3, that is 0, 200 and 400
                // ms, so they pulse one after another.
                infiniteTransition.animateFloat(
                    initialValue = 0f,
                    targetValue = 1f,
                    animationSpec = infiniteRepeatable(
                        animation = tween(dotDurationMs, easing = dotEasing),
                        repeatMode = RepeatMode.Reverse,
                        initialStartOffset = StartOffset(
                            index * dotDurationMs / morphShapes.size,
                        ),
                    ),
                    label = "dot-$index",
                )
            }
            val rotationState = if (reduced) {
                null
            } else {
                // Each dot turns at its own speed: 1800 × (index + 2) gives 3600, 5400 and 7200 ms
                // per revolution. Restarting at 0 after 360 lands on the same angle, so there is
                // no visible jump.
                infiniteTransition.animateFloat(
                    initialValue = 0f,
                    targetValue = 360f,
                    animationSpec = infiniteRepeatable(
                        animation = tween(
                            durationMillis = turnDurationMs * (index + 2),
                            easing = LinearEasing,
                        ),
                    ),
                    label = "turn-$index",
                )
            }
            // One Path per dot is reused every frame instead of being allocated inside the draw
            // lambda.
            val path = remember(morph) { Path() }

            Canvas(
                modifier = Modifier.size(dotSize * 1.4f),
            ) {
                // The animated values are read inside the draw lambda, so each frame only redraws
                // the canvas rather than recomposing the row. Under reduced motion, both values
                // stay at 0.
                val progress = progressState?.value ?: 0f
                val rotation = rotationState?.value ?: 0f
                // Maps progress 0..1 to scale 0.55..1. For example, progress 0.5 gives 0.55 + 0.45
                // × 0.5 = 0.775.
                val scale = minScaleFraction + (1f - minScaleFraction) * progress
                val baseSize = size.minDimension * scale

                // Rewrites the path from the morph every frame, so the matrix below is applied to
                // fresh geometry instead of compounding on the previous frame's transform.
                morph.toPath(progress, path)
                // Scales the shape by baseSize and offsets it by half the leftover space, so the
                // dot stays centred in a canvas that is 1.4 times the dot size.
                path.transform(
                    Matrix().apply {
                        translate(
                            x = (size.width - baseSize) / 2f,
                            y = (size.height - baseSize) / 2f,
                        )
                        scale(baseSize, baseSize)
                    },
                )

                // Rotates about the canvas centre so each dot spins in place. Alpha follows scale,
                // so small dots are also fainter.
                rotate(rotation, center) {
                    drawPath(path, color.copy(alpha = scale))
                }
            }
        }
    }
}

/**
 * Open and Stop actions for a chat queued behind a busy session, with the
 * waiting-for-answers note when [behind] awaits answers. Shows nothing when
 * neither callback is set.
 */
@Composable
@Suppress("detekt:CyclomaticComplexMethod", "detekt:LongMethod")
private fun QueuedBehindActions(
    behind: QueuedBehindDto,
    onOpenChat: ((String) -> Unit)?,
    onStopChat: ((String) -> Unit)?,
) {
    // With no callbacks, neither button could act, so nothing is drawn, including the waiting
    // note.
    if (onOpenChat == null && onStopChat == null) return
    val strings = LocalStringResolver.current
    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(
            LocalSpacing.current.itemSpacing(),
        ),
    ) {
        // Without fill, the weighted note can shrink to make room for the buttons but never pushes
        // them apart.
        if (behind.awaitingAnswers) {
            Text(
                text = strings.resolve(UiString.CHAT_WAITING_FOR_ANSWERS),
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                modifier = Modifier.weight(1f, fill = false),
            )
        }
        // Both buttons pass the busy session's id, not the current chat's, so Open and Stop act on
        // the session this chat is waiting for.
        onOpenChat?.let { open ->
            TextButton(
                onClick = { open(behind.sessionId) },
                modifier = Modifier
                    .testTag("engine.session_detail.queued.open_busy"),
            ) {
                Text(strings.resolve(UiString.CARD_ACTION_OPEN))
            }
        }
        onStopChat?.let { stop ->
            TextButton(
                onClick = { stop(behind.sessionId) },
                modifier = Modifier
                    .testTag("engine.session_detail.queued.stop_busy"),
            ) {
                Text(strings.resolve(UiString.STOP))
            }
        }
    }
}

/**
 * Null parts are dropped, so an operation with only a title yields just the title, without a
 * dangling separator.
 */
private fun summarizeOperation(op: OperationProgress): String = listOfNotNull(
    op.title,
    op.detail,
).joinToString(" · ")

/**
 * Sets the description that screen readers announce. The polite live region makes them announce
 * label changes without interrupting current speech.
 */
private fun SemanticsPropertyReceiver.applyAccessibleLabel(
    label: String,
) {
    contentDescription = label
    liveRegion = LiveRegionMode.Polite
}
