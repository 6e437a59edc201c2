/*
 * Renders a quiz card that the user drags toward one of up to four directions to pick the matching
 * choice. During a gesture, handleDrag adds each delta to the raw dragOffset, uses findChoice and
 * swipeDirection to pick a choice, arms dragDirection once the full threshold is reached, and
 * snaps the animatable to a damped copy of the offset. The graphics layer reads that animatable to
 * move and tilt the card. On release, handleDragEnd either springs the card back through
 * animateCardBack or commits: it clears the drag state, raises isCommitting so further deltas are
 * ignored, flies the card off, calls onSelect and snaps home. Custom accessibility actions offer
 * every choice without dragging.
 */
package com.bravitro.engine.client.screens

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector2D
import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.VectorConverter
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.GraphicsLayerScope
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.layout
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.CustomAccessibilityAction
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.customActions
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.LayoutDirection
import com.bravitro.engine.client.LocalSpacing
import com.bravitro.engine.client.theme.LayoutDimens
import com.bravitro.engine.client.theme.ReduceMotionLocal
import com.bravitro.engine.client.theme.Spacing
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlin.math.abs
import kotlin.math.max

// Drag distance at which a choice becomes active.
private val ThresholdDp = LayoutDimens.minTouchTarget

// Fraction of the threshold at which the label of the chosen direction starts to show.
private const val ActivationRatio = 0.2f

// Share of the drag travel the card follows on an axis that leads to no choice.
private const val IdleDragRatio = 0.15f

// Tilt in degrees per threshold of horizontal travel.
private const val MaxTiltDegrees = 7f

@Composable
fun QuizSwipeCard(
    choices: List<QuizCard>,
    modifier: Modifier = Modifier,
    fill: Boolean = false,
    cardPadding: PaddingValues = PaddingValues(),
    takingAnswers: Boolean = true,
    above: (@Composable ColumnScope.() -> Unit)? = null,
    below: (@Composable ColumnScope.() -> Unit)? = null,
    content: @Composable ColumnScope.() -> Unit,
) {
    // Reduce Motion: no tilt or travel, no commit slide.
    val reduceMotion = ReduceMotionLocal.reduceMotionLocal.current
    // The Spacing from LocalSpacing sets the padding of both the content column and each choice
    // label.
    val responsiveness = LocalSpacing.current
    val isRtl = LocalLayoutDirection.current == LayoutDirection.Rtl
    val haptic = LocalHapticFeedback.current
    val scope = rememberCoroutineScope()
    // Recomputed from the current density, so at density 2.0 each dp of the threshold becomes 2px.
    val thresholdPx = with(LocalDensity.current) { ThresholdDp.toPx() }
    // Holds the offset the card is drawn at, kept apart from dragOffset (raw finger travel)
    // because handleDrag damps travel off the main axis and travel with no choice.
    val animatable = remember { Animatable(Offset.Zero, Offset.VectorConverter) }
    val dragOffset = remember { mutableStateOf(Offset.Zero) }
    // Non-null only while the drag has reached the full threshold toward an existing choice and
    // answers are being taken; handleDragEnd commits only when it is set.
    val dragDirection = remember { mutableStateOf<NavigationDirection?>(null) }
    // True from the start of a commit until its fly-off ends or is cancelled; handleDrag drops
    // every delta while it holds.
    val isCommitting = remember { mutableStateOf(false) }
    // The gesture callbacks do not restart when choices or takingAnswers change, so they read
    // them through these states to see the latest values without restarting detection.
    val choicesState = rememberUpdatedState(choices)
    val takingAnswersState = rememberUpdatedState(takingAnswers)

    // Vertical drags are only detected when some choice points up or down.
    val needsPointerInput = choices.any {
        it.direction == NavigationDirection.Up || it.direction == NavigationDirection.Down
    }

    // A choice is shown once the drag passes the activation ratio; its emphasis
    // grows from there up to the full threshold.
    val currentChoice = findChoice(isRtl, choicesState, dragOffset.value)
    val activeChoice = currentChoice
        ?.takeIf { relativeDragDistance(thresholdPx, dragOffset.value) >= ActivationRatio }
    // With thresholdPx 100 and a 60px drag, the relative distance is 0.6 and the emphasis is (0.6
    // - 0.2) / 0.8 = 0.5; a 10px drag gives 0.1, below the ratio, so no choice is active.
    val choiceEmphasis = activeChoice?.let {
        ((relativeDragDistance(thresholdPx, dragOffset.value) - ActivationRatio) / (1f - ActivationRatio))
            .coerceIn(0f, 1f)
    } ?: 0f
    // Any change to these keys cancels the running gesture and restarts detection; the handlers
    // take isRtl, reduceMotion and thresholdPx as plain values, so the keys keep them current.
    val dragModifier = modifier.pointerInput(needsPointerInput, isRtl, reduceMotion, thresholdPx) {
        if (needsPointerInput) {
            detectDragGestures(
                onDragEnd = CLAClosure(scope, dragOffset, isRtl, choicesState, dragDirection, animatable, isCommitting, haptic, reduceMotion),
                onDragCancel = CLAClosure2(scope, dragOffset, dragDirection, animatable),
                onDrag = { change, dragAmount ->
                    change.consume()
                    handleDrag(haptic, scope, isCommitting, dragOffset, isRtl, choicesState, takingAnswersState, thresholdPx, dragDirection, animatable, dragAmount)
                },
            )
        } else {
            detectHorizontalDragGestures(
                onDragEnd = CLAClosure3(scope, dragOffset, isRtl, choicesState, dragDirection, animatable, isCommitting, haptic, reduceMotion),
                onDragCancel = CLAClosure4(scope, dragOffset, dragDirection, animatable),
                onHorizontalDrag = { change, dragAmount ->
                    change.consume()
                    handleDrag(haptic, scope, isCommitting, dragOffset, isRtl, choicesState, takingAnswersState, thresholdPx, dragDirection, animatable, Offset(dragAmount, 0f))
                },
            )
        }
    }

    Column(modifier = dragModifier) {
        above?.invoke(this)
        // With fill, the card takes the height left over between the above and below slots.
        val base = if (fill) Modifier.weight(1f) else Modifier
        val sizedModifier = base
            .fillMaxWidth()
            .padding(cardPadding)
            .graphicsLayer { applyCardTransform(reduceMotion, animatable, thresholdPx, this) }
            .semantics(mergeDescendants = false) { if (takingAnswers) setChoiceActions(choices) }
            .testTag("engine.session.quiz_swipe_card")
        Surface(
            modifier = sizedModifier,
            shape = MaterialTheme.shapes.extraLarge,
            color = MaterialTheme.colorScheme.surfaceBright,
            shadowElevation = LayoutDimens.strokeWidth,
        ) {
            // All choices are passed, and ChoiceContent hides every label except the active one.
            ChoiceContent(responsiveness, content, fill, choices, activeChoice, choiceEmphasis, dragDirection.value)
        }
        below?.invoke(this)
    }
}

@Composable
private fun ChoiceLabel(choice: QuizCard, responsiveness: Spacing) {
    // Title and detail are joined by two spaces on a single text line.
    Text(
        text = "${choice.title}  ${choice.detail}",
        modifier = Modifier.padding(
            horizontal = responsiveness.horizontalPadding,
            vertical = responsiveness.verticalPadding,
        ),
        style = MaterialTheme.typography.titleMedium,
    )
}

@Composable
private fun ChoiceContent(
    responsiveness: Spacing,
    content: @Composable ColumnScope.() -> Unit,
    fill: Boolean,
    visibleChoices: List<QuizCard>,
    activeChoice: QuizCard?,
    choiceEmphasis: Float,
    dragDirection: NavigationDirection?,
) {
    // The caller's content comes first, and the label overlay follows it in the same spaced
    // column.
    Column(
        modifier = Modifier.padding(responsiveness.contentPadding),
        verticalArrangement = Arrangement.spacedBy(responsiveness.verticalPadding),
    ) {
        content()
        // In fill mode the choice overlay is laid out with zero height, so it
        // adds nothing to the card's measured size.
        val overlayModifier = if (fill) {
            Modifier.layout { measurable, constraints ->
                val placeable = measurable.measure(constraints)
                // The overlay keeps its real width but reports zero height, so its drawing reaches
                // below the bounds the column allots to it.
                layout(placeable.width, 0) { placeable.place(0, 0) }
            }
        } else {
            Modifier
        }
        // Empty semantics removes the labels from the accessibility tree, since the choices are
        // already exposed as custom actions on the card.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .then(overlayModifier)
                .clearAndSetSemantics { },
            contentAlignment = Alignment.TopStart,
        ) {
            visibleChoices.forEach { choice ->
                val alignment = when (choice.direction) {
                    NavigationDirection.End -> Alignment.CenterStart
                    NavigationDirection.Start -> Alignment.CenterEnd
                    else -> Alignment.Center
                }
                // Matching is by direction, so the label shown is the one whose direction equals
                // that of the active choice.
                val isSelected = choice.direction == activeChoice?.direction
                // Colours switch to primary only once a direction is armed at the full threshold;
                // below that, the visible label uses secondaryContainer.
                val commitContainer = when {
                    dragDirection != null -> MaterialTheme.colorScheme.primary
                    else -> MaterialTheme.colorScheme.secondaryContainer
                }
                val commitContent = when {
                    dragDirection != null -> MaterialTheme.colorScheme.onPrimary
                    else -> MaterialTheme.colorScheme.onSecondaryContainer
                }
                Surface(
                    modifier = Modifier
                        .align(alignment)
                        .alpha(if (isSelected) 0.35f + 0.65f * choiceEmphasis else 0f),
                    shape = MaterialTheme.shapes.medium,
                    color = commitContainer,
                    contentColor = commitContent,
                ) {
                    ChoiceLabel(choice, responsiveness)
                }
            }
        }
    }
}

/**
 * Clears the logical drag state at once so the next drag starts from zero even while the spring is
 * still running; a later snapTo on the same Animatable interrupts the spring.
 */
private fun animateCardBack(
    scope: CoroutineScope,
    dragOffset: MutableState<Offset>,
    dragDirection: MutableState<NavigationDirection?>,
    animatable: Animatable<Offset, AnimationVector2D>,
) {
    dragOffset.value = Offset.Zero
    dragDirection.value = null
    scope.launch {
        animatable.animateTo(Offset.Zero, spring(dampingRatio = Spring.DampingRatioMediumBouncy, stiffness = Spring.StiffnessMediumLow))
    }
}

// Called when a drag is cancelled: the card springs back home.
internal fun resetSwipe(
    scope: CoroutineScope,
    dragOffset: MutableState<Offset>,
    dragDirection: MutableState<NavigationDirection?>,
    animatable: Animatable<Offset, AnimationVector2D>,
) = animateCardBack(
    scope,
    dragOffset,
    dragDirection,
    animatable,
)

// Reads the animated offset inside the layer block, so the card moves and
// tilts without recomposition.
private fun applyCardTransform(
    reduceMotion: Boolean,
    animatable: Animatable<Offset, AnimationVector2D>,
    thresholdPx: Float,
    transform: GraphicsLayerScope,
) {
    // With reduced motion the layer keeps its defaults, so the card stays in place even though the
    // animatable still changes.
    if (reduceMotion) return
    val travel = animatable.value
    transform.translationX = travel.x
    transform.translationY = travel.y
    // With thresholdPx 100, travel.x 50 tilts 0.5 × 7 = 3.5°; travel.x 200 is clamped to 1.5 for
    // 10.5°; negative travel tilts the other way.
    val tilt = (travel.x / thresholdPx).coerceIn(-1.5f, 1.5f) * MaxTiltDegrees
    transform.rotationZ = tilt
}

internal fun handleDragEnd(
    scope: CoroutineScope,
    dragOffset: MutableState<Offset>,
    isRtl: Boolean,
    choices: State<List<QuizCard>>,
    dragDirection: MutableState<NavigationDirection?>,
    animatable: Animatable<Offset, AnimationVector2D>,
    isCommitting: MutableState<Boolean>,
    haptic: HapticFeedback,
    reduceMotion: Boolean,
) {
    // Commits only when the drag ends on a choice whose threshold was reached;
    // otherwise the card springs back.
    val committedChoice = findChoice(isRtl, choices, dragOffset.value)
    // dragDirection is null when the threshold was not reached or answers were closed, so a choice
    // found on release alone does not commit.
    if (committedChoice == null || dragDirection.value == null) {
        animateCardBack(scope, dragOffset, dragDirection, animatable)
    } else {
        // The final offset is captured before the reset because the fly-off target is derived from
        // it.
        val lastOffset = dragOffset.value
        dragOffset.value = Offset.Zero
        dragDirection.value = null
        // Set before the coroutine launches, so deltas that arrive before it starts are already
        // dropped.
        isCommitting.value = true
        scope.launch {
            haptic.performHapticFeedback(HapticFeedbackType.Confirm)
            try {
                // The card flies off along the drag unless motion is reduced.
                if (!reduceMotion) {
                    // Uses the raw drag offset, not the damped one: a release at (120, 10) flies
                    // to (360, 30) over 140ms.
                    animatable.animateTo(
                        targetValue = Offset(lastOffset.x * 3f, lastOffset.y * 3f),
                        animationSpec = tween(140),
                    )
                }
            } finally {
                // A cancellation during the commit animation must not leave
                // gestures disabled.
                isCommitting.value = false
                // Runs whether the animation finishes or is cancelled, after gestures are
                // re-enabled.
                committedChoice.onSelect()
            }
            // Reached only when the animation completes without cancellation; it returns the card
            // to centre without animation after onSelect.
            animatable.snapTo(Offset.Zero)
        }
    }
}

// Adds the drag delta, updates the active direction with haptic feedback and
// moves the card along.
internal fun handleDrag(
    haptic: HapticFeedback,
    scope: CoroutineScope,
    isCommitting: MutableState<Boolean>,
    dragOffset: MutableState<Offset>,
    isRtl: Boolean,
    choices: State<List<QuizCard>>,
    takingAnswers: State<Boolean>,
    thresholdPx: Float,
    dragDirection: MutableState<NavigationDirection?>,
    animatable: Animatable<Offset, AnimationVector2D>,
    dragAmount: Offset,
) {
    // While committing, deltas are not even accumulated, so the offset stays at the zero set by
    // handleDragEnd.
    if (isCommitting.value) return
    val updatedOffset = dragOffset.value + dragAmount
    dragOffset.value = updatedOffset
    val currentChoice = findChoice(isRtl, choices, updatedOffset)
    val newDirection = currentChoice?.direction
        ?.takeIf { takingAnswers.value && relativeDragDistance(thresholdPx, updatedOffset) >= 1f }
    // Haptics fire only on a change: arming or switching to another armed direction gives
    // GestureThresholdActivate, and disarming gives SegmentTick.
    if (newDirection != dragDirection.value) {
        haptic.performHapticFeedback(
            if (newDirection != null) HapticFeedbackType.GestureThresholdActivate
            else HapticFeedbackType.SegmentTick,
        )
        dragDirection.value = newDirection
    }
    // The card follows the finger on the dominant axis and only partly on the
    // other one; with no choice in the drag direction it only drifts.
    val projectedFloor = if (currentChoice == null) {
        updatedOffset * IdleDragRatio
    } else if (abs(updatedOffset.x) >= abs(updatedOffset.y)) {
        Offset(updatedOffset.x, updatedOffset.y * IdleDragRatio)
    } else {
        Offset(updatedOffset.x * IdleDragRatio, updatedOffset.y)
    }
    // Launched per delta; each snapTo cancels any spring-back still running from an earlier
    // release.
    scope.launch { animatable.snapTo(projectedFloor) }
}

// Maps an offset to the direction of its dominant axis, mirroring the
// horizontal axis for right-to-left layouts.
private fun swipeDirection(isRtl: Boolean, offset: Offset): NavigationDirection? {
    // A drag with no net movement maps to no direction, so it can never match a choice.
    if (offset == Offset.Zero) return null
    // Ties go horizontal: (30, -30) counts as a horizontal drag.
    return if (abs(offset.x) >= abs(offset.y)) {
        // Positive x is End in left-to-right layouts and Start in right-to-left ones; negative x
        // is the reverse.
        if ((offset.x > 0f) != isRtl) NavigationDirection.End else NavigationDirection.Start
    } else {
        // Screen y grows downward, so negative y is Up.
        if (offset.y < 0f) NavigationDirection.Up else NavigationDirection.Down
    }
}

private fun findChoice(isRtl: Boolean, choices: State<List<QuizCard>>, offset: Offset): QuizCard? {
    val direction = swipeDirection(isRtl, offset) ?: return null
    // If several choices share a direction, the first one in the list wins.
    return choices.value.firstOrNull { it.direction == direction }
}

private fun SemanticsPropertyReceiver.setChoiceActions(choices: List<QuizCard>) {
    // Each action is named by choice.label and returns true to report that it was handled; these
    // actions do not check isCommitting.
    customActions = choices.map { choice ->
        CustomAccessibilityAction(choice.label) {
            choice.onSelect()
            true
        }
    }
}

private fun relativeDragDistance(thresholdPx: Float, offset: Offset): Float {
    // Takes the larger of the two axis distances, so (60, -80) with thresholdPx 100 gives 0.8.
    return max(abs(offset.x), abs(offset.y)).div(thresholdPx)
}
