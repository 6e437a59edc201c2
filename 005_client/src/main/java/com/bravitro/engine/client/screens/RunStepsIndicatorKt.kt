package com.bravitro.engine.client.screens

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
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
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.collapse
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.expand
import androidx.compose.ui.semantics.liveRegion
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.stateDescription
import androidx.compose.ui.semantics.testTag
import androidx.compose.ui.text.font.FontWeight

import com.bravitro.engine.client.LocalSpacing
import com.bravitro.engine.client.LocalStringResolver
import com.bravitro.engine.client.UiTestTags
import com.bravitro.engine.client.strings.UiText
import com.bravitro.engine.client.theme.AppIcons
import com.bravitro.engine.client.theme.LayoutDimens
import com.bravitro.engine.client.theme.LocalReduceMotion
import com.bravitro.engine.client.theme.indicatorGap
import com.bravitro.engine.client.theme.spacingMedium
import com.bravitro.engine.client.theme.stepGap

/**
 * Progress for a run with several steps: a header line (typing dots while running, the active step label and detail,
 * and the web sources toggle), a segmented bar with one segment per step above a "Step k of n" position label, and an
 * expandable compressed step list. Renders nothing when the operation has no steps.
 *
 * **Accessibility.** The bar and position line form one clickable control whose label reads
 * "<title>. <detail>. <position>" and which offers expand/collapse actions for the step list.
 *
 * **Animation / `reduce motion`.** With reduce motion on, the disclosures appear without transitions and the active
 * segment snaps to its fraction instead of animating.
 */
@Suppress("LongMethod")
@Composable
fun RunStepsIndicator(operation: OperationProgress, modifier: Modifier = Modifier) {
    // A null steps value returns before any state is remembered, so nothing is composed for this
    // operation.
    val steps = operation.steps ?: return
    val t = LocalStringResolver.current
    val sp = LocalSpacing.current
    val reduceMotion = LocalReduceMotion.current
    // "Step k of n", shown under the bar and read in its accessibility label.
    val position = t.resolve(UiText.PHASE_POSITION, (steps.index + 1).toString(), steps.labels.size.toString())
    val sources = operation.sources
    // Independent disclosure states for the sources list and the step list.
    var detailsShown by remember { mutableStateOf(false) }
    // Both flags survive changes to sources and steps, so a list that was open reopens when its
    // data returns.
    var stepsShown by remember { mutableStateOf(false) }
    // These transitions are recomputed on every composition, so a reduce-motion change applies to
    // the next show or hide.
    val expandAnim = if (reduceMotion) EnterTransition.None else fadeIn() + expandVertically()
    val collapseAnim = if (reduceMotion) ExitTransition.None else fadeOut() + shrinkVertically()

    Column(modifier = modifier, verticalArrangement = Arrangement.spacedBy(sp.columnGap), horizontalAlignment = Alignment.Start) {
        // One line: [typing dots] active label · detail, then the sources toggle.
        FlowRow(
            modifier = Modifier
                .testTag(UiTestTags.operationKey(operation.kind.name.lowercase(), operation.id))
                .semantics {
                    contentDescription = operation.title
                    // A polite live region announces title changes without interrupting current
                    // speech.
                    liveRegion = LiveRegionMode.Polite
                },
            horizontalArrangement = Arrangement.spacedBy(sp.rowGap),
            verticalArrangement = Arrangement.spacedBy(sp.columnGap),
            itemVerticalAlignment = Alignment.CenterVertically,
        ) {
            Row(horizontalArrangement = Arrangement.spacedBy(sp.rowGap), verticalAlignment = Alignment.CenterVertically) {
                // A paused run isn't typing, so only a running run shows the dots.
                if (!operation.paused) TypingDots()
                // listOfNotNull drops missing parts, so a lone label or detail appears without the
                // separator. When both are null the text is skipped entirely.
                val headline = listOfNotNull(steps.activeLabel, steps.detail).joinToString(" · ")
                val labelTag = if (steps.readyToRead) "engine.session_detail.document_ready_to_read" else "engine.session.run_steps.label"
                if (headline.isNotEmpty()) {
                    Text(
                        text = headline,
                        modifier = Modifier.clearAndSetSemantics {
                            testTag = labelTag
                        },
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodyLarge,
                    )
                }
            }
            if (sources != null) WebSourcesLine(sources, onToggle = { detailsShown = !detailsShown })
        }
        // Visibility requires sources to be present. The content below still checks for null on
        // its own, because the content lambda keeps composing during the exit transition.
        AnimatedVisibility(visible = sources != null && detailsShown, enter = expandAnim, exit = collapseAnim) {
            if (sources != null) WebSourcesList(sources)
        }

        // The segmented bar and position line form one clickable control that expands the step list.
        Column(
            modifier = Modifier
                .widthIn(max = LayoutDimens.menuMaxHeight)
                .fillMaxWidth()
                .testTag("engine.session.run_steps")
                .clip(MaterialTheme.shapes.small)
                .clickable(role = Role.Button) { stepsShown = !stepsShown }
                .clearAndSetSemantics {
                    // Reads as "<title>. <detail>. <position>" and toggles the step list.
                    contentDescription = listOfNotNull(operation.title, steps.detail, position).joinToString(". ")
                    // Only the action that matches the current state is exposed. Both actions flip
                    // the flag and return true to report that they were handled.
                    if (stepsShown) collapse { stepsShown = false; true } else expand { stepsShown = true; true }
                }
                .padding(vertical = sp.spacingMedium()),
            verticalArrangement = Arrangement.spacedBy(sp.columnGap),
            horizontalAlignment = Alignment.Start,
        ) {
            RunStepsBar(steps, operation.paused)
            Row(horizontalArrangement = Arrangement.spacedBy(sp.spacingMedium()), verticalAlignment = Alignment.CenterVertically) {
                Text(
                    text = position,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.labelMedium,
                )
                // This has no description because the parent's cleared semantics, with its expand
                // and collapse actions, already conveys the state.
                Icon(
                    imageVector = if (stepsShown) AppIcons.collapseIcon(Icons.Filled) else AppIcons.expandIcon(Icons.Filled),
                    contentDescription = null,
                    modifier = Modifier.size(LayoutDimens.spacingSmall),
                    tint = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        }
        AnimatedVisibility(visible = stepsShown, enter = expandAnim, exit = collapseAnim) { RunStepsList(steps, operation.paused) }
    }
}

/**
 * The segmented bar: one [LinearProgressIndicator] per step, separated by a gap, each tagged with its
 * `step_{done|current|pending}_N` marker (1-indexed step position) and drawing its own fill. The stop indicator is
 * suppressed.
 */
@Composable
private fun RunStepsBar(steps: RunStepsProgress, paused: Boolean) {
    val sp = LocalSpacing.current
    val reduceMotion = LocalReduceMotion.current
    val colors = stepColors(paused)
    // Fill of the active segment; recreated at the current fraction when the step index changes.
    val animatable = remember(steps.index) { Animatable(steps.fraction ?: 0f) }
    // Restarts whenever the index or fraction changes, which cancels any animation still in
    // flight. reduceMotion is not a key, so toggling it only takes effect on the next index or
    // fraction change.
    LaunchedEffect(steps.index, steps.fraction) {
        // Animate the active segment to the new fraction, or snap to it under reduce motion.
        val target = steps.fraction ?: 0f
        if (reduceMotion) {
            animatable.snapTo(target)
        } else {
            animatable.animateTo(target, ProgressIndicatorDefaults.ProgressAnimationSpec)
        }
    }
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .testTag(if (paused) "engine.session.run_steps.paused" else "engine.session_detail.progress_bar"),
        horizontalArrangement = Arrangement.spacedBy(sp.spacingMedium()),
        verticalAlignment = Alignment.Top,
    ) {
        steps.labels.indices.forEach { k ->
            // Test-tag markers use the 1-indexed step position.
            val stepN = k + 1
            // For example, with index 2 and four labels, steps 1 and 2 are done, step 3 is
            // current, and step 4 is pending. An index at or beyond labels.size marks every step
            // done, and a negative index marks every step pending.
            val marker = when {
                k < steps.index -> UiTestTags.runStepDoneKey(stepN)
                k == steps.index -> UiTestTags.runStepCurrentKey(stepN)
                else -> UiTestTags.runStepPendingKey(stepN)
            }
            LinearProgressIndicator(
                progress = { stepProgress(k, steps, animatable) },
                modifier = Modifier.weight(1f).testTag(marker),
                color = colors.active,
                trackColor = if (k == steps.index) colors.current else colors.idle,
                gapSize = sp.indicatorGap(),
                // No stop indicator dot.
                drawStopIndicator = {},
            )
        }
    }
}

/**
 * The step bar's colors: a running run uses the indicator defaults (`ProgressIndicatorDefaults.linearColor`, the same
 * color at 50% alpha for the current segment, and `linearTrackColor`); a paused run uses `onSurfaceVariant` /
 * `outline` / `surfaceContainerHighest`.
 */
@Composable
private fun stepColors(paused: Boolean): RunStepColors {
    val scheme = MaterialTheme.colorScheme
    return if (paused) {
        RunStepColors(active = scheme.onSurfaceVariant, current = scheme.outline, idle = scheme.surfaceContainerHighest)
    } else {
        val linearColor = ProgressIndicatorDefaults.linearColor
        // The current segment's track uses the active color at half opacity, so its unfilled part
        // stays distinguishable from pending tracks.
        RunStepColors(active = linearColor, current = linearColor.copy(alpha = 0.5f), idle = ProgressIndicatorDefaults.linearTrackColor)
    }
}

/** Each step's animated fraction: done=1, future=0, active=the animated interpolation within the step. */
private fun stepProgress(k: Int, steps: RunStepsProgress, animatable: Animatable<Float, AnimationVector1D>): Float = when {
    k < steps.index -> 1f
    // The value is read inside the indicator's progress lambda, so animation frames are picked up
    // during drawing rather than by recomposing the bar.
    k == steps.index -> animatable.value
    else -> 0f
}

/**
 * The compressed step list: completed rows show a check, the current row is highlighted (scheme `onSurface` + Medium
 * and a filled dot), pending rows are muted. When a [RunStepsProgress.labels] entry is absent the row falls back to the
 * "Step k of n" position label.
 */
@Composable
private fun RunStepsList(steps: RunStepsProgress, paused: Boolean) {
    val t = LocalStringResolver.current
    val sp = LocalSpacing.current
    val colors = stepColors(paused)
    Column(
        modifier = Modifier.testTag("engine.session.run_steps.list"),
        verticalArrangement = Arrangement.spacedBy(sp.columnGap),
        horizontalAlignment = Alignment.Start,
    ) {
        steps.labels.forEachIndexed { index, label ->
            val state = when {
                index < steps.index -> t.resolve(UiText.PHASE_COMPLETED)
                index == steps.index -> t.resolve(UiText.PHASE_ACTIVE)
                else -> t.resolve(UiText.PHASE_PENDING)
            }
            // Merging makes the label and its state description read as one item.
            Row(
                modifier = Modifier.semantics(mergeDescendants = true) { stateDescription = state },
                horizontalArrangement = Arrangement.spacedBy(sp.stepGap()),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // A badge holding a check (completed) or a dot (current/pending).
                Box(modifier = Modifier.size(LayoutDimens.spacingSmall), contentAlignment = Alignment.Center) {
                    if (index < steps.index) {
                        // The check carries no description because the row's stateDescription
                        // already states that the step is completed.
                        Icon(imageVector = Icons.Filled.Check, contentDescription = null, tint = colors.active)
                    } else {
                        Box(
                            modifier = Modifier.size(LayoutDimens.shadowOffset).background(
                                color = if (index == steps.index) colors.active else colors.idle,
                                shape = CircleShape,
                            ),
                        )
                    }
                }
                Text(
                    text = label ?: t.resolve(UiText.PHASE_POSITION, (index + 1).toString(), steps.labels.size.toString()),
                    style = MaterialTheme.typography.bodyMedium,
                    color = if (index == steps.index) MaterialTheme.colorScheme.onSurface else MaterialTheme.colorScheme.onSurfaceVariant,
                    fontWeight = if (index == steps.index) FontWeight.Medium else null,
                )
            }
        }
    }
}


private const val halfFraction = 0.5f
