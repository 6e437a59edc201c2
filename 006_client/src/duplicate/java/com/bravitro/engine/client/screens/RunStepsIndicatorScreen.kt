/*
 * Draws a run's step progress: a header with an activity marker, the current step context and
 * optional sources progress, then a segmented step bar with a position label, and a list of every
 * step that can open beneath it. RunStepsIndicator holds all toggle state in remembered values and
 * passes the step data down to RunStepsBar and RunStepsList. Both get their colors from
 * runStepColors, so pausing mutes the bar and the list alike. Tapping or dragging the step bar
 * opens or closes the list, a long press on the header or the bar opens the detail menu, and
 * tapping the sources bar shows or hides the sources details. Each step is classed by comparing
 * its position with steps.index: lower is done, equal is current, higher is pending.
 */
package com.bravitro.engine.client.screens

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.gestures.draggable
import androidx.compose.foundation.gestures.rememberDraggableState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.text.selection.DisableSelection
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ProgressIndicatorDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.expand
import androidx.compose.ui.semantics.collapse
import androidx.compose.ui.semantics.liveRegion
import androidx.compose.ui.semantics.onLongClick
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.stateDescription
import androidx.compose.ui.semantics.testTag
import androidx.compose.ui.text.font.FontWeight

import com.bravitro.engine.api.workflow.ProgressDetail
import com.bravitro.engine.client.LocalSpacing
import com.bravitro.engine.client.LocalStringResolver
import com.bravitro.engine.client.UiKeys
import com.bravitro.engine.client.strings.UiString
import com.bravitro.engine.client.theme.AppIcons
import com.bravitro.engine.client.theme.Dimens2
import com.bravitro.engine.client.theme.reducedMotionLocal

/**
 * The run-progress indicator: a header row with the current step context and
 * the sources progress, and a segmented step bar with the phase position that
 * expands (on tap or a vertical drag) into the full list of steps.
 */
@Composable
fun RunStepsIndicator(operation: OperationProgress, modifier: Modifier = Modifier) {
    // Without step data the composable emits nothing at all, not even the header or the sources
    // progress.
    val steps = operation.steps ?: return
    val strings = LocalStringResolver.current
    val dimens = LocalSpacing.current
    val reducedMotion = reducedMotionLocal.current
    // The one-based position text: index 2 with five labels gives the arguments "3" and "5". It is
    // shown under the bar and is also part of the bar's spoken description.
    val phaseForButtonContentDescription =
        strings.format(UiString.PHASE_POSITION, (steps.index + 1).toString(), steps.labels.size.toString())
    val progress = operation.sources
    // Whether the sources details are shown; each tap on the sources progress bar flips it.
    var steppingIndicatorCanBeDismissed by remember { mutableStateOf(false) }
    // Whether the full step list is open. Keyed on operation.level, so it resets whenever the
    // level changes: open for DETAILED, closed otherwise. Between level changes, taps, drags and
    // accessibility actions flip it.
    var isInBackground by remember(operation.level) {
        mutableStateOf(operation.level == ProgressDetail.DETAILED)
    }
    // Feeds the detail menu's expanded flag: long presses set it and the menu's dismiss request
    // clears it.
    var isCurrentlyDismissed by remember { mutableStateOf(false) }
    // Running total of vertical drag distance in pixels, reset when each drag starts and read when
    // it stops.
    var isLoadingExpandedView by remember { mutableStateOf(0f) }
    // The same label serves as the long-press label for both the header and the step bar.
    val dismissedDescription = strings.resolve(UiString.SETTINGS_PROGRESS_DETAIL)
    // With reduced motion, both animated sections appear and disappear at once instead of fading
    // and resizing.
    val expandEnter =
        if (reducedMotion) EnterTransition.None else fadeIn() + expandVertically()
    val expandExit =
        if (reducedMotion) ExitTransition.None else fadeOut() + shrinkVertically()
    // Each drag delta is positive downward and negative upward, so the sum is the net distance of
    // the whole gesture.
    val draggableLoadingState = rememberDraggableState { isInSkeletonReview ->
        isLoadingExpandedView += isInSkeletonReview
    }

    // The drag threshold is the progress height in pixels. A 4 dp height at density 3 gives 12 px,
    // so a drag must travel more than 12 px net to count.
    val toPx = with(LocalDensity.current) { dimens.progressHeight.toPx() }
    // Opts the whole indicator out of any enclosing text selection, so none of its labels can be
    // selected.
    DisableSelection {
        Column(
            modifier = modifier,
            verticalArrangement = Arrangement.spacedBy(dimens.columnSpacing),
        ) {
            // The kind's lowercase name and the operation id together form the header's test tag.
            val prefix = operation.kind.name.lowercase()
            FlowRow(
                modifier = Modifier
                    .testTag(UiKeys.operationKey(prefix, operation.id))
                    .semantics {
                        // Screen readers announce the header by the operation title, and the
                        // polite live region re-announces it on change without interrupting
                        // current speech.
                        contentDescription = operation.title
                        liveRegion = LiveRegionMode.Polite
                    }.withTapAndLongClick(
                        onClickDescription = dismissedDescription,
                        onLongClick = { isCurrentlyDismissed = true },
                    ),
                horizontalArrangement = Arrangement.spacedBy(dimens.rowSpacing),
                verticalArrangement = Arrangement.spacedBy(dimens.columnSpacing),
                itemVerticalAlignment = Alignment.CenterVertically,
            ) {
                Row(
                    horizontalArrangement = Arrangement.spacedBy(dimens.rowSpacing),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The animated dots show only while the run is not paused.
                    if (!operation.isPaused) TypingDots()
                    // Nulls are dropped before joining: word "A" and detail "B" give "A · B", word
                    // "A" alone gives "A", and two nulls give an empty string.
                    val context = listOfNotNull(steps.word, steps.detail).joinToString(" · ")
                    // The label's test tag tells whether the document is ready to read.
                    val labelTag = if (steps.readyToRead) {
                        "engine.session_detail.document_ready_to_read"
                    } else {
                        "engine.session.run_steps.label"
                    }
                    // When both parts are null the text is left out, so no empty label takes up
                    // row space.
                    if (context.isNotEmpty()) {
                        Text(
                            text = context,
                            modifier = Modifier.clearAndSetSemantics {
                                // The text's own semantics are replaced by the tag alone, so a
                                // screen reader does not read the context here; the header is
                                // announced by its title instead.
                                testTag = labelTag
                            },
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.bodyLarge,
                        )
                    }
                }

                // The sources bar appears only when the operation reports sources progress.
                if (progress != null) {
                    SourcesProgressBar(
                        progress,
                        onClick = { steppingIndicatorCanBeDismissed = !steppingIndicatorCanBeDismissed },
                    )
                }
            }

            progressDetailMenu(
                expanded = isCurrentlyDismissed,
                onDismissRequest = { isCurrentlyDismissed = false },
            )

            // Both a progress value and the toggle are needed, so a toggle left on does not show
            // an empty section when progress is absent.
            AnimatedVisibility(
                visible = progress != null && steppingIndicatorCanBeDismissed,
                enter = expandEnter,
                exit = expandExit,
            ) {
                // Progress is read again inside the content, so if it becomes null during the exit
                // animation nothing is drawn.
                progress?.let { SourcesProgressDetails(it) }
            }

            runStatusDetails(operation)

            // Modifier order matters. The width cap comes before fillMaxWidth, so the bar fills
            // the width only up to Dimens2.maxWidth. Clipping comes before the click, so the
            // ripple keeps the small shape. Padding comes last, so it lies inside the touch and
            // drag area.
            Column(modifier = Modifier
                .widthIn(max = Dimens2.maxWidth)
                .fillMaxWidth()
                .testTag("engine.session.run_steps")
                .clip(MaterialTheme.shapes.small)
                .combinedClickable(
                    role = Role.Button,
                    onLongClickLabel = dismissedDescription,
                    onLongClick = { isCurrentlyDismissed = true },
                    onClick = { isInBackground = !isInBackground },
                )
                .draggable(
                    state = draggableLoadingState,
                    orientation = Orientation.Vertical,
                    onDragStarted = { isLoadingExpandedView = 0f },
                    // A long enough drag down expands the list, a drag up collapses it.
                    onDragStopped = {
                        if (isLoadingExpandedView > toPx) {
                            // A net downward drag longer than the threshold opens the list;
                            // shorter drags in either direction leave it as it is.
                            isInBackground = true
                        } else if (isLoadingExpandedView < -toPx) {
                            // A net upward drag longer than the threshold closes it. With a 12 px
                            // threshold, -15 px closes the list and -10 px does nothing.
                            isInBackground = false
                        }
                    },
                )
                .clearAndSetSemantics {
                    // The whole bar is one accessibility node. Title, step detail and position are
                    // joined with ". ", and a null detail is left out.
                    contentDescription = listOfNotNull(
                        operation.title,
                        steps.detail,
                        phaseForButtonContentDescription,
                    ).joinToString(". ")
                    // Only the action that applies is offered: collapse while open, expand while
                    // closed. Each returns true to report the action as handled.
                    if (isInBackground) {
                        collapse {
                            isInBackground = false
                            true
                        }
                    } else {
                        expand {
                            isInBackground = true
                            true
                        }
                    }
                    // Gives screen readers the same long-press action as touch, labelled with the
                    // menu description.
                    onLongClick(dismissedDescription) {
                        isCurrentlyDismissed = true
                        true
                    }
                }
                .padding(vertical = dimens.itemSpacing),
                verticalArrangement = Arrangement.spacedBy(dimens.columnSpacing),
            ) {
                RunStepsBar(steps, operation.isPaused)
                Row(
                    horizontalArrangement = Arrangement.spacedBy(dimens.itemSpacing),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text(
                        text = phaseForButtonContentDescription,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.labelMedium,
                    )
                    // The chevron points up while the list is open and down while it is closed. It
                    // has no description because the expand and collapse actions already expose
                    // that state.
                    Icon(
                        imageVector = if (isInBackground) {
                            AppIcons.chevronUp(Icons.Filled)
                        } else {
                            AppIcons.chevronDown(Icons.Filled)
                        },
                        contentDescription = null,
                        modifier = Modifier.size(Dimens2.iconSize),
                        tint = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
            }

            // The list lies outside the clickable column, so taps on its rows do not toggle it.
            AnimatedVisibility(
                visible = isInBackground,
                enter = expandEnter,
                exit = expandExit,
            ) {
                RunStepsList(steps, paused = operation.isPaused)
            }
        }
    }
}

/**
 * The indicator bar: one equal-width segment per step, with the current
 * segment filled to the step's fraction. While paused, muted colors are used.
 */
@Composable
private fun RunStepsBar(steps: RunStepsProgress, paused: Boolean) {
    val dimens = LocalSpacing.current
    val reducedMotion = reducedMotionLocal.current
    val colors = runStepColors(paused)
    // Keyed on the step index, so moving to a new step starts a fresh animatable at that step's
    // fraction instead of animating down from the previous step's fill. A null fraction counts as
    // 0.
    val fraction = remember(steps.index) { Animatable(steps.fraction ?: 0f) }
    // Runs again whenever the index or fraction changes. A new run cancels the previous animation,
    // so the fill always heads for the latest value.
    LaunchedEffect(steps.index, steps.fraction) {
        val target = steps.fraction ?: 0f
        if (reducedMotion) fraction.snapTo(target) else { fraction.animateTo(target, ProgressIndicatorDefaults.ProgressAnimationSpec) }
    }
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .testTag(
                if (paused) {
                    "engine.session.run_steps.paused"
                } else {
                    "engine.session_detail.progress_bar"
                },
            ),
        horizontalArrangement = Arrangement.spacedBy(dimens.itemSpacing),
    ) {
        // One segment per label, each with weight 1, so the bar is split evenly. Four labels at
        // index 1 with fraction 0.4 give fills of 1, 0.4, 0 and 0.
        for (i in steps.labels.indices) {
            // Passed as a lambda, so the animated value is read when the indicator draws rather
            // than when the row composes.
            val segmentFraction = { when {
                // If steps.index reaches or passes the last label, every segment reads as done.
                i < steps.index -> 1f
                i == steps.index -> fraction.value
                else -> 0f
            } }
            // Only the current segment uses trackColor, a faded active color, for its unfilled
            // part. Done and pending segments use currentColor, the plain track, so the current
            // step stands out.
            LinearProgressIndicator(
                progress = segmentFraction,
                modifier = Modifier
                    .weight(1f)
                    .testTag(
                        when {
                            // Test tags use one-based step numbers, matching the position text.
                            i < steps.index -> UiKeys.runStepDoneKey(i + 1)
                            i == steps.index -> UiKeys.runStepCurrentKey(i + 1)
                            else -> UiKeys.runStepPendingKey(i + 1)
                        },
                    ),
                color = colors.activeColor,
                trackColor = if (i == steps.index) colors.trackColor else colors.currentColor,
                gapSize = dimens.progressGap,
                // No stop indicator on any segment.
                drawStopIndicator = {},
            )
        }
    }
}

/**
 * The expanded list: every step with a check (completed) or a dot marker, its
 * title, and an optional detail line beneath it.
 */
@Composable
private fun RunStepsList(steps: RunStepsProgress, paused: Boolean) {
    val strings = LocalStringResolver.current
    val dimens = LocalSpacing.current
    // Uses the same color set as the bar, so markers match the segments both while paused and
    // while running.
    val colors = runStepColors(paused)
    val markerSize = Dimens2.dotSize
    val iconSize = Dimens2.iconSize

    Column(
        modifier = Modifier.testTag("engine.session.run_steps.list"),
        verticalArrangement = Arrangement.spacedBy(dimens.columnSpacing),
    ) {
        // The labels list sets how many rows there are. A label may be null, and detail lines are
        // matched to labels by index.
        for ((i, itemLabel) in steps.labels.withIndex()) {
            // The phase wording follows the same done, current and pending rule as the bar's
            // segments.
            val phase = strings.resolve(
                when {
                    i < steps.index -> UiString.PHASE_COMPLETED
                    i == steps.index -> UiString.PHASE_ACTIVE
                    else -> UiString.PHASE_PENDING
                },
            )
            // Merging makes the marker and title one accessibility node, and the state description
            // reads the phase along with the label.
            Row(
                modifier = Modifier.semantics(mergeDescendants = true) {
                    stateDescription = phase
                },
                horizontalArrangement = Arrangement.spacedBy(dimens.stepSpacing),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Fixed-size marker box keeps the titles aligned across rows.
                Box(
                    modifier = Modifier.size(iconSize),
                    contentAlignment = Alignment.Center,
                ) {
                    // Done steps get a check, the current step gets a dot in the active color, and
                    // pending steps get a dot in the track color.
                    if (i < steps.index) {
                        Icon(
                            imageVector = Icons.Filled.Check,
                            contentDescription = null,
                            tint = colors.activeColor,
                        )
                    } else {
                        Box(
                            modifier = Modifier
                                .size(markerSize)
                                .background(
                                    color = if (i == steps.index) colors.activeColor else colors.currentColor,
                                    shape = CircleShape,
                                ),
                        )
                    }
                }
                // A null label falls back to its position text: the third of five steps gets the
                // arguments "3" and "5".
                Text(
                    text = itemLabel ?: strings.format(
                        UiString.PHASE_POSITION,
                        (i + 1).toString(),
                        steps.labels.size.toString(),
                    ),
                    color = if (i == steps.index) {
                        MaterialTheme.colorScheme.onSurface
                    } else {
                        MaterialTheme.colorScheme.onSurfaceVariant
                    },
                    fontWeight = if (i == steps.index) FontWeight.Medium else null,
                    style = MaterialTheme.typography.bodyMedium,
                )
            }
            // getOrNull allows a lines list shorter than labels. Steps past its end, or with a
            // null entry, get no detail line.
            val line = steps.lines.getOrNull(i)
            if (line != null) {
                // The start padding equals the marker box width plus the row spacing, so the line
                // begins under the title. It lies outside the merged row, so screen readers reach
                // it as its own node.
                Text(
                    text = line,
                    modifier = Modifier
                        .padding(start = iconSize + dimens.stepSpacing)
                        .testTag(UiKeys.runStepLineKey(i + 1)),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
        }
    }
}

/**
 * Picks the three colors for the bar and the list. While paused it uses muted scheme colors.
 * Otherwise it uses the default linear indicator color, that same color at half alpha for the
 * current segment's track, and the default track color for everything else.
 */
@Composable
private fun runStepColors(paused: Boolean): StepColors {
    val scheme = MaterialTheme.colorScheme
    if (paused) {
        return StepColors(scheme.onSurfaceVariant, scheme.outline, scheme.surfaceContainerHighest)
    }
    val linearColor = ProgressIndicatorDefaults.linearColor
    return StepColors(
        linearColor,
        linearColor.copy(alpha = HALF_FRACTION),
        ProgressIndicatorDefaults.linearTrackColor,
    )
}

/**
 * Fields are positional. activeColor fills segments and colors the markers of done and current
 * steps. trackColor backs only the current segment. currentColor backs the other segments and
 * colors pending dots.
 */
private data class StepColors(val activeColor: Color, val trackColor: Color, val currentColor: Color)

/** Alpha of the faded active color used as the current segment's track. */
private const val HALF_FRACTION = 0.5f
