package com.bravitro.engine.client.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.outlined.Lock
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Slider
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.disabled
import androidx.compose.ui.semantics.liveRegion
import androidx.compose.ui.semantics.onClick
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.stateDescription
import androidx.compose.ui.semantics.testTag
import androidx.compose.ui.semantics.toggleableState
import androidx.compose.ui.state.ToggleableState
import androidx.compose.ui.text.rememberTextMeasurer
import com.bravitro.engine.api.workflow.EffortLevel
import com.bravitro.engine.api.workflow.WorkflowReleasePolicy
import com.bravitro.engine.client.LocalSpacing
import com.bravitro.engine.client.LocalEffortLevel
import com.bravitro.engine.client.LocalStringResolver
import com.bravitro.engine.client.LocalFeatureFlags
import com.bravitro.engine.client.LocalColorScheme
import com.bravitro.engine.client.billing.purchase.EntitlementState2
import com.bravitro.engine.client.designsystem.atoms.endAligned
import com.bravitro.engine.client.notice2.NoticeLevel
import com.bravitro.engine.client.strings.StringResolver
import com.bravitro.engine.client.strings.UiString
import com.bravitro.engine.client.strings.labelFor
import com.bravitro.engine.client.strings.levelSummary
import com.bravitro.engine.client.theme.AccentControls
import com.bravitro.engine.client.theme.Dimens2
import com.bravitro.engine.client.theme.sliderThumbInset
import com.bravitro.engine.client.theme.isCompactWidth
import kotlin.math.abs
import kotlin.math.round
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

// Hint labels no wider than this share of the width sit beside the slider.
private const val sliderWidthFraction = 0.3f

/**
 * The effort control: an AUTO chip, a discrete slider over [levels] and a hint naming the
 * previewed level. Levels above the effort cap can be dragged onto; that reports a
 * [SpeedAttempt] through [onLockedChange] instead of selecting, and [locked] shows a
 * [LockedSpeedNote].
 *
 * @param nextMessage when true the hint names the level the next message will use.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun EffortPicker(
    levels: List<EffortLevel>,
    selected: EffortLevel?,
    onSelect: (EffortLevel?) -> Unit,
    enabled: Boolean,
    description: String,
    modifier: Modifier = Modifier,
    locked: SpeedAttempt? = null,
    onLockedChange: (SpeedAttempt?) -> Unit = {},
    nextMessage: Boolean = false,
) {
    val cap = LocalEffortLevel.current
    val shown = shownSpeed(selected)
    val strings = LocalStringResolver.current
    val autoLabel = strings.resolve(UiString.EFFORT_AUTO)
    val autoSummary = strings.resolve(UiString.EFFORT_AUTO_SUMMARY)
    val firstOpen = levels.indexOfFirst { isWithinCap(cap, it) }
    val firstOpenIndex = firstOpen.coerceAtLeast(0)
    // The floor keeps lastOpenIndex at or above firstOpenIndex, so the coerceIn clamp during a
    // drag never gets an inverted range, which would throw. When no level is within the cap, both
    // indices are 0.
    val lastOpenIndex = levels.indexOfLast { isWithinCap(cap, it) }.coerceAtLeast(firstOpenIndex)
    // The open level nearest the default, picked when AUTO is switched off.
    val fallback = levels.filter { isWithinCap(cap, it) }
        .minByOrNull { abs(it.ordinal - EffortLevel.default.ordinal) }
    // Set once a drag has reported an over-cap attempt, so the release keeps the note.
    var overCap by remember { mutableStateOf(false) }
    // This runs on first composition and on every cap change, clearing any locked note.
    LaunchedEffect(cap) { onLockedChange(null) }
    // The slider rests at the shown level, at fallback while AUTO is on, and otherwise at the
    // first open index.
    val restIndex = (shown ?: fallback)?.let { level -> levels.indexOf(level).takeIf { it >= 0 } }
        ?: firstOpenIndex
    // The fractional thumb position while dragging, null at rest.
    var dragPosition by remember(shown, levels) { mutableStateOf<Float?>(null) }
    // During a drag, the hint follows the nearest stop rather than the selection.
    val previewed = dragPosition?.let { levels.getOrNull(round(it).toInt()) } ?: shown
    val noneShown = previewed == null
    val hint = if (nextMessage) {
        nextMessageHint(nextMessage, strings, previewed?.let { levelDescription(it, strings) } ?: autoLabel)
    } else {
        previewed?.let { levelDescription(it, strings) } ?: autoSummary
    }
    // The accessibility state always gets the full text, and AUTO reads as its label and summary.
    val stateText = previewed?.let { levelDescription(it, strings) } ?: "$autoLabel · $autoSummary"
    val focusManager = LocalFocusManager.current
    val compact = isCompactWidth()
    val dimens = LocalSpacing.current
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(dimens.sectionGap),
    ) {
        BoxWithConstraints(Modifier.fillMaxWidth()) {
            val autoChip = @Composable {
                // Turning AUTO off selects fallback, and turning it on selects null. Any drag and
                // locked note are dropped first. The chip is disabled when AUTO is on and no level
                // is within the cap, since there is nothing to switch to.
                AutoChip(
                    autoLabel,
                    noneShown,
                    {
                        dragPosition = null
                        onLockedChange(null)
                        onSelect(if (shown == null) fallback else null)
                        focusManager.clearFocus()
                    },
                    enabled && (shown != null || fallback != null),
                )
            }
            val slider = @Composable { place: Modifier ->
                if (levels.isNotEmpty()) {
                    Column(place) {
                        val colors = AccentControls.slider()
                        val position = dragPosition ?: restIndex.toFloat()
                        // A one-level list still gets the range 0..1 rather than a zero-width
                        // range. The slider is disabled in that case anyway.
                        val range = 0f..levels.lastIndex.coerceAtLeast(1).toFloat()
                        // Slider steps count only the stops between the ends. For example, 5
                        // levels give the range 0..4 and 3 steps, so there are stops at 0, 1, 2, 3
                        // and 4.
                        val steps = (levels.size - 2).coerceAtLeast(0)
                        // The slider takes input only when at least one level is within the cap
                        // and there is more than one level.
                        val active = enabled && firstOpen >= 0 && levels.size > 1
                        // With AUTO on, the track is drawn in its disabled colors.
                        val trackColors = if (noneShown) {
                            colors.copy(
                                thumbColor = colors.disabledThumbColor,
                                activeTrackColor = colors.disabledActiveTrackColor,
                                activeTickColor = colors.disabledActiveTickColor,
                                inactiveTrackColor = colors.disabledInactiveTrackColor,
                                inactiveTickColor = colors.disabledInactiveTickColor,
                            )
                        } else {
                            colors
                        }
                        // While dragging, the over-cap check reads the raw value, but dragPosition
                        // is clamped to the open stops, so the thumb halts at the last open level.
                        // On release, an open level is selected only if it differs from the shown
                        // one. The locked note is cleared unless this drag went over the cap.
                        Slider(
                            value = position,
                            onValueChange = { value ->
                                val target = levels.getOrNull(round(value).toInt().coerceAtMost(levels.lastIndex))
                                // Dragging past the last open level reports the locked level once.
                                if (value > lastOpenIndex + 0.5f && target != null &&
                                    (!overCap || locked?.level != target)
                                ) {
                                    // With lastOpenIndex 2, a value of 2.6 rounds to index 3 and
                                    // reports that level. Another report happens only when the
                                    // target differs from the level already locked.
                                    overCap = true
                                    onLockedChange(SpeedAttempt(target))
                                }
                                dragPosition = value.coerceIn(firstOpenIndex.toFloat(), lastOpenIndex.toFloat())
                            },
                            modifier = Modifier
                                .fillMaxWidth()
                                .testTag("engine.session_detail.effort_selector")
                                .semantics {
                                    contentDescription = description
                                    stateDescription = stateText
                                }
                                .automationValue("engine.session_detail.effort_selector", stateText),
                            enabled = active,
                            valueRange = range,
                            steps = steps,
                            onValueChangeFinished = {
                                val landed = levels.getOrNull(round(dragPosition ?: restIndex.toFloat()).toInt())
                                    ?.takeIf { isWithinCap(cap, it) }
                                if (landed != null && landed != shown) onSelect(landed)
                                dragPosition = null
                                if (!overCap) onLockedChange(null)
                                overCap = false
                            },
                            colors = trackColors,
                        )
                        StopNames(levels.map { labelFor(it, strings) })
                    }
                }
            }
            // This holds one entry for each text the hint can show: each level, plus the AUTO
            // text, built the same way as hint.
            val stopLabels = levels.map { nextMessageHint(nextMessage, strings, levelDescription(it, strings)) } +
                if (nextMessage) nextMessageHint(nextMessage, strings, autoLabel) else autoSummary
            val style = speedLabelStyle()
            val measurer = rememberTextMeasurer()
            val density = LocalDensity.current
            // The widest hint any position can show.
            val widestLabel = remember(stopLabels, style, density) {
                with(density) {
                    stopLabels.maxOf { measurer.measure(it, style, softWrap = false).size.width }.toDp()
                }
            }
            val spacing = Arrangement.spacedBy(dimens.chipGap)
            // Compact widths stack the chip and hint above a full-width slider. Otherwise, the
            // hint sits beside the slider when its widest text takes at most 30% of the width
            // (180dp of 600dp), and below it when wider.
            if (compact) {
                Column(Modifier.fillMaxWidth()) {
                    FlowRow(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = spacing,
                        itemVerticalAlignment = Alignment.CenterVertically,
                    ) {
                        autoChip()
                        SpeedLabel(hint)
                    }
                    slider(Modifier.fillMaxWidth())
                }
            } else if (widestLabel <= maxWidth * sliderWidthFraction) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = spacing,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    autoChip()
                    slider(Modifier.weight(1f))
                    // holds keeps the label at the width of the widest hint, so the slider does
                    // not resize as the hint changes.
                    SpeedLabel(hint, holds = stopLabels)
                }
            } else {
                Column(Modifier.fillMaxWidth()) {
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = spacing,
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        autoChip()
                        slider(Modifier.weight(1f))
                    }
                    SpeedLabel(hint)
                }
            }
        }
        locked?.let { attempt ->
            LockedSpeedNote(
                attempt,
                onDismiss = { onLockedChange(null) },
                onHold = { onLockedChange(SpeedAttempt(attempt.level)) },
            )
        }
    }
}

/** The AUTO chip, exposed to accessibility as a switch. */
@Composable
private fun AutoChip(
    label: String,
    on: Boolean,
    onToggle: () -> Unit,
    enabled: Boolean,
) {
    val chip = @Composable { checked: Boolean, live: Boolean, place: Modifier ->
        FilterChip(
            selected = checked,
            onClick = onToggle,
            label = { Text(label) },
            modifier = place,
            enabled = live,
            leadingIcon = if (checked) {
                {
                    Icon(
                        Icons.Filled.Check,
                        contentDescription = null,
                        modifier = Modifier.size(FilterChipDefaults.IconSize),
                    )
                }
            } else {
                null
            },
            colors = FilterChipDefaults.filterChipColors(
                labelColor = MaterialTheme.colorScheme.onSurface,
                selectedContainerColor = LocalColorScheme.current.primaryContainer,
                selectedLabelColor = LocalColorScheme.current.onPrimaryContainer,
                selectedLeadingIconColor = LocalColorScheme.current.onPrimaryContainer,
            ),
        )
    }
    Box(contentAlignment = Alignment.CenterStart) {
        // An invisible checked chip keeps the width steady while AUTO is off.
        if (!on) {
            // The checked chip is wider by its check icon. Drawing one transparently underneath
            // keeps the Box at that width whether AUTO is on or off. Its semantics are cleared so
            // it is never read out.
            chip(true, false, Modifier.alpha(0f).clearAndSetSemantics { })
        }
        chip(
            on,
            enabled,
            Modifier
                .testTag("engine.session_detail.effort_option.AUTO")
                .clearAndSetSemantics {
                    contentDescription = label
                    role = Role.Switch
                    toggleableState = ToggleableState(on)
                    if (enabled) {
                        onClick {
                            onToggle()
                            true
                        }
                    } else {
                        disabled()
                    }
                }
                .automationToggle("engine.session_detail.effort_option.AUTO", on, Role.Switch),
        )
    }
}

/**
 * The hint text. [holds] are drawn invisibly underneath so the label keeps the width of the
 * widest of them.
 */
@Composable
private fun SpeedLabel(
    text: String,
    modifier: Modifier = Modifier,
    holds: List<String> = emptyList(),
) {
    // The hint is hidden from accessibility because the slider's stateDescription carries the same
    // level.
    Box(
        modifier = modifier.clearAndSetSemantics { },
        contentAlignment = Alignment.CenterStart,
    ) {
        holds.forEach {
            Text(it, Modifier.alpha(0f), softWrap = false, maxLines = 1, style = speedLabelStyle())
        }
        Text(
            text,
            style = speedLabelStyle(),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}

@Composable
private fun speedLabelStyle() =
    MaterialTheme.typography.labelLarge

/**
 * The note shown after an attempt to pick a level above the cap, with a "change plan" action
 * when a purchase flow is available. It dismisses itself after the [NoticeLevel.Info] delay.
 */
@Composable
private fun LockedSpeedNote(
    attempt: SpeedAttempt,
    onDismiss: () -> Unit,
    onHold: () -> Unit,
) {
    val strings = LocalStringResolver.current
    val purchaseFlow = LocalPurchaseFlow.current
    val scope = rememberCoroutineScope()
    val dimens = LocalSpacing.current
    var outcome by remember { mutableStateOf<EntitlementState2?>(null) }
    // A fresh attempt restarts the dismiss timer.
    LaunchedEffect(attempt) {
        // Without an Info delay, the note stays until it is dismissed some other way.
        val delayMillis = NoticeLevel.Info.autoDismissMs ?: return@LaunchedEffect
        delay(delayMillis)
        onDismiss()
    }
    val note = @Composable { place: Modifier ->
        Row(
            modifier = place,
            horizontalArrangement = Arrangement.spacedBy(dimens.rowGap),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Icon(
                imageVector = Icons.Outlined.Lock,
                contentDescription = null,
                modifier = Modifier.size(FilterChipDefaults.IconSize),
                tint = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            Text(
                text = strings.resolve(
                    UiString.EFFORT_SPEED_NEEDS_PLUS,
                    labelFor(attempt.level, strings),
                ),
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                modifier = Modifier
                    .weight(1f)
                    .testTag("engine.session_detail.effort_locked_note")
                    .semantics { liveRegion = LiveRegionMode.Polite },
            )
        }
    }
    // Nothing is drawn without a purchase flow. A click re-reports the attempt through onHold
    // before requesting the upgrade.
    val changePlan = @Composable { place: Modifier ->
        purchaseFlow?.let { flow ->
            TextButton(
                onClick = {
                    onHold()
                    scope.launch { outcome = flow.resolveEntitlement() }
                },
                modifier = place.testTag("engine.session_detail.effort_change_plan"),
            ) {
                Text(strings.resolve(UiString.USAGE_CHANGE_PLAN))
            }
        }
    }
    if (isCompactWidth()) {
        Column(Modifier.fillMaxWidth()) {
            note(Modifier.fillMaxWidth())
            changePlan(Modifier.endAligned())
        }
    } else {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(dimens.rowGap),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            note(Modifier.weight(1f))
            changePlan(Modifier)
        }
    }
    // A Failed outcome is shown in the error colour; other outcomes use the muted text colour.
    purchaseOutcomeMessage(outcome, strings)?.let { message ->
        Text(
            message,
            style = MaterialTheme.typography.bodySmall,
            color = if (outcome == EntitlementState2.Failed) {
                MaterialTheme.colorScheme.error
            } else {
                MaterialTheme.colorScheme.onSurfaceVariant
            },
        )
    }
    // Retry repeats the upgrade request, and it does nothing without a purchase flow.
    PurchaseOutcomeActions(
        outcome,
        onRetry = {
            purchaseFlow?.let { flow -> scope.launch { outcome = flow.resolveEntitlement() } }
        },
    )
}

/** [selected] clamped to the effort cap; `null` (AUTO) stays `null`. */
@Composable
fun shownSpeed(selected: EffortLevel?): EffortLevel? =
    selected?.atMost(LocalEffortLevel.current)

/** The level's name and summary, joined by a middle dot, skipping blank parts. */
fun levelDescription(level: EffortLevel, strings: StringResolver): String =
    listOf(labelFor(level, strings), levelSummary(level, strings))
        .filter { it.isNotBlank() }
        .joinToString(" · ")

/** The levels whose release is not switched off. */
@Composable
fun offeredSpeeds(): List<EffortLevel> {
    val releases = LocalFeatureFlags.current
    // A level missing from the map is offered; only an explicit false removes it.
    return EffortLevel.selectableLevels().filter { releases[WorkflowReleasePolicy.effortKey(it)] != false }
}

/**
 * The level names under the slider, each centred below its stop. They are left out
 * entirely when any two would overlap.
 */
@Composable
private fun StopNames(names: List<String>) {
    // Fewer than two names leaves nothing to space, and the step below would divide by zero.
    if (names.size < 2) return
    val labelStyle = MaterialTheme.typography.labelSmall
    val color = MaterialTheme.colorScheme.onSurfaceVariant
    val minGap = LocalSpacing.current.inlineGap
    Layout(
        content = {
            names.forEach {
                Text(it, color = color, softWrap = false, maxLines = 1, style = labelStyle)
            }
        },
        modifier = Modifier.fillMaxWidth().clearAndSetSemantics {
            testTag = "engine.session_detail.effort_stop_names"
        },
    ) { measurables, constraints ->
        val placeables = measurables.map { it.measure(constraints.copy(minWidth = 0)) }
        val width = constraints.maxWidth
        val inset = Dimens2.sliderThumbInset.roundToPx()
        // Stops are spread over the width minus the thumb inset on each side, so they sit under
        // the slider's stops. For example, width 300, inset 10 and 5 names give a step of 70 and
        // centres at 10, 80, 150, 220 and 290.
        val step = (width - 2 * inset).coerceAtLeast(1).toFloat() / (placeables.size - 1)
        val lefts = placeables.mapIndexed { index, placeable ->
            (inset + index * step - placeable.width / 2f).toInt()
                .coerceIn(0, (width - placeable.width).coerceAtLeast(0))
        }
        // Every label must start at least minGap after the previous one ends. If any pair fails,
        // the row gets height 0 and nothing is placed.
        val fits = placeables.indices.drop(1).all { index ->
            lefts[index] >= lefts[index - 1] + placeables[index - 1].width + minGap.roundToPx()
        }
        val height = if (fits) placeables.maxOf { it.height } else 0
        layout(width, height) {
            if (fits) {
                placeables.forEachIndexed { index, placeable -> placeable.place(lefts[index], 0) }
            }
        }
    }
}

/**
 * A level counts as above the cap when clamping it with atMost changes it.
 */
private fun isAboveCap(cap: EffortLevel?, level: EffortLevel): Boolean =
    level.atMost(cap) != level

private fun isWithinCap(cap: EffortLevel?, level: EffortLevel): Boolean =
    !isAboveCap(cap, level)

private fun nextMessageHint(nextMessage: Boolean, strings: StringResolver, text: String): String =
    if (nextMessage) strings.resolve(UiString.EFFORT_NEXT_MESSAGE, text) else text
