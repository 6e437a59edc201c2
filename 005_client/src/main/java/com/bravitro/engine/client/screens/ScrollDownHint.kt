/*
 * Shows a bottom-centred scroll-down button over a scrollable box and drives an auto-scroll once
 * it is tapped. One remembered boolean flag links the parts: the button sets it, the first effect
 * loops scrolling while it is true, and the second effect hands backward-scroll changes, together
 * with the flag, to DgBClosure. Visibility is recomputed on each recomposition from
 * canScrollForward and the flag, while attention switches the colours, the label and the bobbing.
 */
package com.bravitro.engine.client.screens

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.gestures.ScrollableState
import androidx.compose.foundation.gestures.animateScrollBy
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SmallFloatingActionButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import com.bravitro.engine.client.LocalColorScheme
import com.bravitro.engine.client.LocalStringResolver
import com.bravitro.engine.client.strings.UiText
import com.bravitro.engine.client.theme.EngineColorScheme
import kotlinx.coroutines.flow.first

/** Auto-scroll distance. */
private val hintWidth = 480.dp

/**
 * A floating button at the bottom center of the box. Tapping it hides the hint and
 * starts scrolling [scrollableState] by [hintWidth] steps; [attention] makes it bob
 * and use the engine's highlight colors.
 */
@Composable
fun BoxScope.ScrollDownHint(
    scrollableState: ScrollableState,
    modifier: Modifier = Modifier,
    attention: Boolean = false,
) {
    val density = LocalDensity.current
    // Converted with the current density, so at a density of 2.0 each step is 960 px.
    val scrollAmountPx = with(density) { hintWidth.toPx() }
    // Keyed on scrollableState, so a new state starts with a fresh false flag instead of
    // inheriting the old one.
    val hasUserTakenControl = remember(scrollableState) { mutableStateOf(false) }

    // While the flag is set, repeatedly wait on the forward-scroll state and then
    // scroll by [hintWidth].
    LaunchedEffect(scrollableState, hasUserTakenControl.isVisible) {
        // Keying on the flag restarts this effect whenever the flag changes, and the previous loop
        // is cancelled at that point; when the flag is false the effect does nothing.
        if (!hasUserTakenControl.isVisible) return@LaunchedEffect
        // The loop never exits on its own and stops only through cancellation, which happens when
        // a key changes or the hint leaves composition.
        while (true) {
            // snapshotFlow emits canScrollForward each time it changes, and first suspends until
            // DgAClosure accepts one of those values.
            snapshotFlow { scrollableState.canScrollForward }.first(DgAClosure())
            scrollableState.animateScrollBy(scrollAmountPx)
        }
    }

    // Runs for as long as the same scrollableState is in use, whatever the flag's value.
    LaunchedEffect(scrollableState) {
        snapshotFlow { scrollableState.lastScrolledBackward }
            .collect(DgBClosure(hasUserTakenControl))
    }

    // The hint is hidden at the end of the content and for as long as the flag is true, including
    // while auto-scroll runs.
    val showHint = scrollableState.canScrollForward && !hasUserTakenControl.isVisible
 
    // The offset is half the hint's height, so a 40 px tall hint slides in from 20 px below its
    // resting place.
    val enter: EnterTransition = fadeIn() + slideInVertically(initialOffsetY = { it / 2 })
    val exit: ExitTransition = fadeOut() + slideOutVertically(targetOffsetY = { it / 2 })
 
    // Anchored to the bottom center of the enclosing box.
    val hint = modifier.align(Alignment.BottomCenter)

    AnimatedVisibility(
        visible = showHint,
        modifier = hint.padding(bottom = 12.dp),
        enter = enter,
        exit = exit,
    ) {
        val transition = rememberInfiniteTransition(label = "hint_bob")
        // When attention is off, both bounds are 0, so the icon stays still even though the
        // transition keeps running.
        val bobOffset by transition.animateFloat(
            initialValue = 0f,
            targetValue = if (attention) 5f else 0f,
            animationSpec = infiniteRepeatable(
                animation = tween(500),
                repeatMode = RepeatMode.Reverse,
            ),
            label = "hint_bob_offset",
        )

        val scheme = LocalColorScheme.current
        // Attention takes its colours from the engine scheme; otherwise the Material secondary
        // pair is used.
        val container = if (attention) scheme.hintContainer()
        else MaterialTheme.colorScheme.secondaryContainer
        val content = if (attention) scheme.hintContent()
        else MaterialTheme.colorScheme.onSecondaryContainer

        SmallFloatingActionButton(
            onClick = { hasUserTakenControl.isVisible = true },
            modifier = Modifier.testTag("engine.scroll_down_hint"),
            containerColor = container,
            contentColor = content,
        ) {
            val label = if (attention) UiText.SCROLL_ANSWER_NEEDED else UiText.SCROLL_HINT_FOLLOW
            Icon(
                imageVector = Icons.Default.KeyboardArrowDown,
                contentDescription = LocalStringResolver.current.resolve(label),
                modifier = Modifier.offset { IntOffset(0, bobOffset.dp.roundToPx()) },
            )
        }
    }
}
 
// Reads and writes the boolean held by the state.
private var MutableState<Boolean>.isVisible: Boolean
    inline get() = value
    inline set(value) { this.value = value }

// The engine's highlight pair for a hint that needs attention: its primary container colours.
private fun EngineColorScheme.hintContainer() = primaryContainer
private fun EngineColorScheme.hintContent() = onPrimaryContainer
