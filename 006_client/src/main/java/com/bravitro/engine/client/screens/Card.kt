/*
 * Implements a swipeable answer card in Compose: the card follows a finger drag, reveals the label
 * of the choice lying in the drag's direction, and fires that choice when it is released past a
 * threshold. applyDragOffset adds each delta to a raw offset state, derives the armed direction
 * from it, and snaps an Animatable to a dampened copy that the card's graphics layer draws. The
 * composable reads the same raw offset again to fade the labels in. On release, release either
 * flies the card out and calls the choice's callback, or hands off to cancel, which
 * springs the card back. Both clear the raw offset and the armed direction before animating, so
 * the next drag starts from zero.
 */
package com.bravitro.engine.client.screens

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector2D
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
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.geometry.Offset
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
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.customActions
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import com.bravitro.engine.client.LocalSpacing
import com.bravitro.engine.client.theme.Spacing
import com.bravitro.engine.client.theme.Dimens2
import com.bravitro.engine.client.theme.LocalReduceMotion
import kotlin.math.abs
import kotlin.math.max
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Drag distance that counts as one full swipe. */
private val swipeThresholdDp = Dimens2.tileWidth

/** Fraction of the threshold past which the matching choice's label starts to fade in. */
private const val activationFraction = 0.2f

/** Damping for the cross-axis drag component, or for the whole drag when no choice matches it. */
private const val flingFactor = 0.15f

/** Tilt in degrees per threshold of horizontal drag, clamped at 1.5 thresholds. */
private const val maxRotationDegrees = 7f

/**
 * Swipe-to-select question card: an extraLarge, surfaceBright surface that is dragged toward
 * the directions of [choices]. Dragging past the threshold arms the matching choice; releasing
 * while armed fires it, otherwise the card springs back. The matching choice's label fades in
 * below [content] as the drag grows. Each choice is also exposed as a custom accessibility action.
 */
@Composable
fun QuizSwipeCard(
    choices: List<CardAction2>,
    modifier: Modifier = Modifier,
    fill: Boolean = false,
    cardPadding: PaddingValues = PaddingValues(0.dp),
    // When false the card still follows the drag but never arms a choice.
    takingAnswers: Boolean = true,
    // When true the drag is detected on the whole column, [above] and [below] included;
    // otherwise only on the card surface.
    gripWholeForm: Boolean = true,
    above: (@Composable ColumnScope.() -> Unit)? = null,
    below: (@Composable ColumnScope.() -> Unit)? = null,
    content: @Composable ColumnScope.() -> Unit,
) {
    // When reduced motion is on, the graphics layer applies no translation or rotation and the
    // fly-out is skipped, so the card stays put while choices are still armed and fired.
    val reducedMotion = LocalReduceMotion.current
    val dimens = LocalSpacing.current
    val isRtl = LocalLayoutDirection.current == LayoutDirection.Rtl
    val hapticFeedback = LocalHapticFeedback.current
    // Scope tied to this composition; the snaps and animations started from the gesture handlers
    // run in it.
    val coroutineScope = rememberCoroutineScope()
    // Threshold in pixels; every drag ratio divides by it. With a threshold of 300 px, a 60 px
    // drag reaches the 0.2 label fade-in point and a 300 px drag arms a choice.
    val threshold = with(LocalDensity.current) { swipeThresholdDp.toPx() }

    // Displayed offset, kept apart from the raw drag below: applyDragOffset snaps it to a dampened
    // copy of dragOffset, and release and cancel animate it.
    val offsetAnimatable = remember { Animatable(Offset.Zero, Offset.VectorConverter) }
    // Raw accumulated drag in pixels, not dampened; direction, arming and label progress are all
    // computed from it.
    val dragOffset = remember { mutableStateOf(Offset.Zero) }
    // Direction armed by the drag (past the full threshold while answers are taken); tints the
    // revealed labels.
    val activeDirection = remember { mutableStateOf<EdgeSide?>(null) }
    // Set while a fired choice's fly-out runs; drag updates are ignored meanwhile.
    val committed = remember { mutableStateOf(false) }

    // The pointerInput block does not restart when choices or takingAnswers change, so its
    // callbacks read them through these updated states to get the latest values without
    // restarting the gesture.
    val choicesState = rememberUpdatedState(choices)
    val currentChoices by choicesState
    val currentEnabled by rememberUpdatedState(takingAnswers)

    // Free two-axis dragging only when some choice sits on the vertical axis; otherwise
    // the card is dragged horizontally only.
    val guardDeadAxis = choices.any { it.direction == EdgeSide.Up || it.direction == EdgeSide.Down }

    // Choice matching the drag's dominant direction, and whether it has been dragged far enough
    // to show its label.
    val choiceAction = choiceForAxis(isRtl, currentChoices, dragOffset.value)
    // Set for any matching drag past a fifth of the threshold, even when answers are not being
    // taken; arming is decided separately in applyDragOffset.
    val activeChoice =
        choiceAction?.takeIf { magnitudeRatio(threshold, dragOffset.value) >= activationFraction }
    // Maps the ratio range 0.2..1 onto 0..1: a ratio of 0.6 gives (0.6 - 0.2) / 0.8 = 0.5, and any
    // ratio of 1 or more gives 1.
    val activationProgress =
        if (activeChoice == null) {
            0f
        } else {
            ((magnitudeRatio(threshold, dragOffset.value) - activationFraction) /
                    (1f - activationFraction))
                .coerceIn(0f, 1f)
        }

    // Keyed on guardDeadAxis, so switching between two-axis and horizontal-only detection restarts
    // the gesture handler; a change of direction, reduced motion or threshold restarts it too.
    val dragModifier =
        Modifier.pointerInput(guardDeadAxis, isRtl, reducedMotion, threshold) {
            if (guardDeadAxis) {
                detectDragGestures(
                    onDragEnd = CardDragEndActionOne(
                        coroutineScope, dragOffset, isRtl, choicesState, activeDirection, offsetAnimatable, committed, hapticFeedback, reducedMotion,
                    ),
                    onDragCancel = CardSnapBackActionOne(coroutineScope, dragOffset, activeDirection, offsetAnimatable),
                    onDrag = { change, dragAmount ->
                        change.consume()
                        applyDragOffset(
                            hapticFeedback = hapticFeedback,
                            coroutineScope = coroutineScope,
                            committed = committed,
                            dragOffset = dragOffset,
                            isRtl = isRtl,
                            choices = currentChoices,
                            takingAnswers = currentEnabled,
                            threshold = threshold,
                            activeDirection = activeDirection,
                            offsetAnimatable = offsetAnimatable,
                            delta = dragAmount,
                        )
                    },
                )
            } else {
                // Horizontal deltas are wrapped with a zero y, so directionOf always sees a
                // horizontal drag and only Start or End choices can match.
                detectHorizontalDragGestures(
                    onDragEnd = CardDragEndActionTwo(
                        coroutineScope, dragOffset, isRtl, choicesState, activeDirection, offsetAnimatable, committed, hapticFeedback, reducedMotion,
                    ),
                    onDragCancel = CardSnapBackActionTwo(coroutineScope, dragOffset, activeDirection, offsetAnimatable),
                    onHorizontalDrag = { change, delta ->
                        change.consume()
                        applyDragOffset(
                            hapticFeedback = hapticFeedback,
                            coroutineScope = coroutineScope,
                            committed = committed,
                            dragOffset = dragOffset,
                            isRtl = isRtl,
                            choices = currentChoices,
                            takingAnswers = currentEnabled,
                            threshold = threshold,
                            activeDirection = activeDirection,
                            offsetAnimatable = offsetAnimatable,
                            delta = Offset(delta, 0f),
                        )
                    },
                )
            }
        }

    // The drag modifier is attached in exactly one place: the outer column when gripWholeForm is
    // set, otherwise the card surface below.
    Column(modifier = if (gripWholeForm) modifier.then(dragModifier) else modifier) {
        above?.invoke(this)

        // With fill, weight(1f) lets the card take the column's remaining height between above and
        // below.
        Surface(
            modifier =
                (if (fill) Modifier.weight(1f) else Modifier)
                    .fillMaxWidth()
                    .padding(cardPadding)
                    .then(if (gripWholeForm) Modifier else dragModifier)
                    .graphicsLayer {
                        if (!reducedMotion) {
                            translationX = offsetAnimatable.value.x
                            translationY = offsetAnimatable.value.y
                            // Tilt grows linearly with horizontal offset and is clamped at 1.5
                            // thresholds, so the card leans at most 1.5 × 7 = 10.5 degrees; half a
                            // threshold to the right gives 3.5 degrees.
                            rotationZ =
                                ((offsetAnimatable.value.x / threshold).coerceIn(-1.5f, 1.5f)) *
                                    maxRotationDegrees
                        }
                    }
                    .semantics {
                        // Expose each choice as a custom accessibility action driving the same
                        // callback as the swipe, while answers are taken.
                        if (takingAnswers) this.customActions =
                            choices.map { choice ->
                                CustomAccessibilityAction(choice.label) {
                                    // The action calls the choice's callback directly, with no
                                    // drag, armed state, haptics or fly-out, and returns true to
                                    // report the action as handled.
                                    choice.onClick()
                                    true
                                }
                            }
                    }
                    .testTag("engine.session.quiz_swipe_card"),
            shape = MaterialTheme.shapes.extraLarge,
            color = MaterialTheme.colorScheme.surfaceBright,
            tonalElevation = 0.dp,
            shadowElevation = Dimens2.shadowElevation,
        ) {
            // activeDirection is passed as the state object itself, so the label colors read it
            // where they are drawn.
            CardContent(
                dimens,
                content,
                fill,
                choices,
                activeChoice,
                activationProgress,
                activeDirection,
            )
        }

        below?.invoke(this)
    }
}

/**
 * Lays out the caller's content above a layer that holds one label per choice, stacked in a Box;
 * only the label of activeChoice is visible, with its opacity taken from activationProgress.
 */
@Composable
private fun CardContent(
    dimens: Spacing,
    content: @Composable ColumnScope.() -> Unit,
    fill: Boolean,
    choices: List<CardAction2>,
    activeChoice: CardAction2?,
    activationProgress: Float,
    activeDirection: MutableState<EdgeSide?>,
) {
    Column(
        modifier = Modifier.padding(dimens.cardPadding),
        verticalArrangement = Arrangement.spacedBy(dimens.tiny),
    ) {
        content()

        // When filling, the label layer reports zero height so it does not add to the card's size.
        val labelLayerSize =
            if (fill) {
                // Measures the labels normally but reports a height of zero; the placeable is
                // still drawn at full size from the top of that empty slot, so it overlays the
                // card instead of enlarging it.
                Modifier.layout { measurable, constraints ->
                    val placeable = measurable.measure(constraints)
                    layout(placeable.width, 0) { placeable.place(0, 0) }
                }
            } else {
                Modifier
            }

        // An empty clearAndSetSemantics block removes the labels from the accessibility tree; the
        // same choices remain reachable through the card's custom actions.
        Box(
            modifier = Modifier.fillMaxWidth().then(labelLayerSize).clearAndSetSemantics {},
        ) {
            for (choice in choices) {
                // Matches by direction rather than by object identity; when activeChoice is null,
                // every label stays hidden.
                val isActive = choice.direction == activeChoice?.direction
                // The label sits on the side the card moves away from.
                val alignment =
                    when (choice.direction) {
                        // Alignment values follow the layout direction, so in right-to-left
                        // layouts these labels mirror along with the card's movement; Up and Down
                        // labels are centered.
                        EdgeSide.End -> Alignment.CenterStart
                        EdgeSide.Start -> Alignment.CenterEnd
                        else -> Alignment.Center
                    }
                // Opacity jumps to 0.35 as soon as the label appears and rises to 1 at full
                // progress; at progress 0.5 it is 0.35 + 0.325 = 0.675. Hidden labels stay in the
                // layout at zero opacity.
                Surface(
                    modifier =
                        Modifier.align(alignment)
                            .alpha(if (isActive) 0.35f + 0.65f * activationProgress else 0f),
                    shape = MaterialTheme.shapes.medium,
                    color =
                        if (activeDirection.value != null) {
                            // Primary colors show that a direction is armed, meaning a release now
                            // will fire the choice; below the threshold the label uses secondary
                            // container colors.
                            MaterialTheme.colorScheme.primary
                        } else {
                            MaterialTheme.colorScheme.secondaryContainer
                        },
                    contentColor =
                        if (activeDirection.value != null) {
                            MaterialTheme.colorScheme.onPrimary
                        } else {
                            MaterialTheme.colorScheme.onSecondaryContainer
                        },
                ) {
                    ChoiceLabel(choice, dimens)
                }
            }
        }
    }
}

/**
 * Shows a choice as its title and subtitle on one line, separated by two spaces.
 */
@Composable
private fun ChoiceLabel(choice: CardAction2, dimens: Spacing) {
    Text(
        text = "${choice.title}  ${choice.subtitle}",
        modifier =
            Modifier.padding(
                horizontal = dimens.small,
                vertical = dimens.tiny,
            ),
        style = MaterialTheme.typography.titleMedium,
    )
}

/** Dominant direction of [dragOffset], or null if there is no drag; horizontal sides follow the layout direction. */
private fun directionOf(isRtl: Boolean, dragOffset: Offset): EdgeSide? {
    // A zero drag has no direction; any nonzero drag has one.
    if (dragOffset == Offset.Zero) return null
    // Ties go to the horizontal axis, so a drag of (50, -50) counts as horizontal.
    return if (abs(dragOffset.x) >= abs(dragOffset.y)) {
        // Positive x means End in left-to-right layouts and Start in right-to-left ones; for
        // example, x = 80 gives End when isRtl is false and Start when it is true.
        if ((dragOffset.x > 0f) != isRtl) EdgeSide.End else EdgeSide.Start
    } else {
        // Screen y grows downward, so a negative y means Up.
        if (dragOffset.y < 0f) EdgeSide.Up else EdgeSide.Down
    }
}

/** The [CardAction2] matching [dragOffset]'s dominant direction, or null if none of [choices] does. */
private fun choiceForAxis(
    isRtl: Boolean,
    choices: List<CardAction2>,
    dragOffset: Offset,
): CardAction2? {
    val armedDirection = directionOf(isRtl, dragOffset) ?: return null
    // Returns the first choice with that direction; later choices sharing the same direction are
    // never matched by a drag.
    return choices.firstOrNull { it.direction == armedDirection }
}

/** Larger of the two drag magnitudes relative to [threshold]. */
private fun magnitudeRatio(threshold: Float, dragOffset: Offset): Float =
    max(abs(dragOffset.x), abs(dragOffset.y)) / threshold

/**
 * Handles one drag delta: adds it to the raw offset, recomputes the armed direction with haptics
 * on each change, and snaps the displayed offset to a dampened copy. Both detectors call it for
 * every pointer move.
 */
private fun applyDragOffset(
    hapticFeedback: HapticFeedback,
    coroutineScope: CoroutineScope,
    committed: MutableState<Boolean>,
    dragOffset: MutableState<Offset>,
    isRtl: Boolean,
    choices: List<CardAction2>,
    takingAnswers: Boolean,
    threshold: Float,
    activeDirection: MutableState<EdgeSide?>,
    offsetAnimatable: Animatable<Offset, AnimationVector2D>,
    delta: Offset,
) {
    // Ignores drags while a fired choice is flying out, so snapTo calls do not overwrite the
    // fly-out animation.
    if (committed.value) return
    dragOffset.value += delta

    // A choice is armed once the drag reaches the full threshold while answers are taken.
    // Haptics only fire when the armed direction changes.
    val newArmedDirection = choiceForAxis(isRtl, choices, dragOffset.value)
    // Arming needs a matching choice, takingAnswers and a ratio of at least 1; with a 300 px
    // threshold, (300, 40) arms End but (290, 40) does not.
    val armed =
        if (
            newArmedDirection != null &&
            takingAnswers &&
            magnitudeRatio(threshold, dragOffset.value) >= 1f
        ) {
            newArmedDirection.direction
        } else {
            null
        }
    // Haptics fire only on transitions: arming or switching to another direction gives
    // GestureThresholdActivate, and dropping back below the threshold gives SegmentTick.
    if (armed != activeDirection.value) {
        if (armed != null) {
            hapticFeedback.performHapticFeedback(HapticFeedbackType.GestureThresholdActivate)
        } else {
            hapticFeedback.performHapticFeedback(HapticFeedbackType.SegmentTick)
        }
        activeDirection.value = armed
    }

    // The card follows the dominant axis of a matching drag and dampens the cross axis;
    // without a matching choice the whole drag is dampened.
    val current = dragOffset.value
    // For example, a raw drag of (300, 40) that matches End is shown as (300, 6), while a drag of
    // (-200, 50) with no Start choice is shown as (-30, 7.5), so the card resists directions that
    // lead nowhere.
    val animatedTarget =
        if (newArmedDirection == null) {
            current * flingFactor
        } else if (abs(current.x) >= abs(current.y)) {
            Offset(current.x, current.y * flingFactor)
        } else {
            Offset(current.x * flingFactor, current.y)
        }
    // snapTo suspends, so each delta launches a coroutine; the card jumps to the target with no
    // animation.
    coroutineScope.launch { offsetAnimatable.snapTo(animatedTarget) }
}

/**
 * Runs on release: fires the choice matching the final drag if a direction is armed, otherwise
 * springs the card back through cancel.
 */
internal fun release(
    coroutineScope: CoroutineScope,
    dragOffset: MutableState<Offset>,
    isRtl: Boolean,
    choices: State<List<CardAction2>>,
    activeDirection: MutableState<EdgeSide?>,
    offsetAnimatable: Animatable<Offset, AnimationVector2D>,
    committed: MutableState<Boolean>,
    hapticFeedback: HapticFeedback,
    reducedMotion: Boolean,
) {
    // Fire only when a choice matches the drag and a direction is armed; otherwise spring back.
    val armed =
        choiceForAxis(isRtl, choices.value, dragOffset.value)?.takeIf { activeDirection.value != null }
    // activeDirection is set only by applyDragOffset from this same raw offset, so when it is
    // non-null it names the choice found here.
    if (armed != null) {
        // The release position is saved before the raw offset is cleared. The fly-out triples it,
        // so a release at (300, 40) flies toward (900, 120), starting from the dampened offset
        // currently shown.
        val startOffset = dragOffset.value
        dragOffset.value = Offset.Zero
        activeDirection.value = null
        // Blocks further drag deltas until the finally block clears it.
        committed.value = true
        coroutineScope.launch {
            // The haptic confirmation plays before the fly-out, so it is felt at the moment of
            // release.
            hapticFeedback.performHapticFeedback(HapticFeedbackType.Confirm)
            try {
                // Fly the card out past the release position unless motion is reduced.
                if (!reducedMotion) {
                    // A short 140 ms tween from the currently displayed offset to the target.
                    offsetAnimatable.animateTo(
                        targetValue = startOffset * 3f,
                        animationSpec = tween(durationMillis = 140),
                    )
                }
            } finally {
                // The choice fires even when the fly-out is cancelled.
                committed.value = false
                // The callback runs after committed is cleared, so the card accepts drags again
                // during and after the callback.
                armed.onClick()
            }
            // Recentres the card instantly after the callback, with no return animation.
            offsetAnimatable.snapTo(Offset.Zero)
        }
        return
    }
    // Reached when nothing is armed, including releases past the threshold while takingAnswers is
    // false.
    cancel(coroutineScope, dragOffset, activeDirection, offsetAnimatable)
}

/**
 * Clears the raw drag and the armed direction at once, so the labels hide immediately, then
 * animates the displayed offset back to zero.
 */
internal fun cancel(
    coroutineScope: CoroutineScope,
    dragOffset: MutableState<Offset>,
    activeDirection: MutableState<EdgeSide?>,
    offsetAnimatable: Animatable<Offset, AnimationVector2D>,
) {
    dragOffset.value = Offset.Zero
    activeDirection.value = null
    coroutineScope.launch {
        // A damping ratio of 0.5 lets the card overshoot and settle back. The animation is
        // launched, so this function returns before it finishes, and a later snapTo or animateTo
        // on the same Animatable cancels it.
        offsetAnimatable.animateTo(
            targetValue = Offset.Zero,
            animationSpec =
                spring(
                    dampingRatio = 0.5f,
                    stiffness = 400f,
                ),
        )
    }
}
