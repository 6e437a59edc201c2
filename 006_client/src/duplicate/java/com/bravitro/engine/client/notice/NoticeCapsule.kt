/*
 * Shows the front queued notice as a floating capsule near the bottom of the screen, sliding and
 * fading in when a notice arrives and out when none is left. The outer AnimatedVisibility follows
 * whether front is null, and a remembered copy of the last notice gives the exit animation
 * something to draw. Inside, AnimatedContent crossfades between notices keyed by serial. Each card
 * toggles expansion on click, reports a long enough downward drag as dismissal, and shows a count
 * when more notices wait. Reduced motion turns every transition into none.
 */
package com.bravitro.engine.client.notice

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectVerticalDragGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.WindowInsetsSides
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.only
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.material3.ExperimentalMaterial3ExpressiveApi
import androidx.compose.material3.FloatingToolbarDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.liveRegion
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.bravitro.engine.client.designsystem.atoms.CursorModifiers
import com.bravitro.engine.client.designsystem.molecules.CardRenderer
import com.bravitro.engine.client.notice2.AlertAction
import com.bravitro.engine.client.notice2.NoticeLevel
import com.bravitro.engine.client.notice2.QueuedNotice
import com.bravitro.engine.client.theme.Dimens2
import com.bravitro.engine.client.theme.reducedMotionLocal

/**
 * Distance a downward drag must exceed before release counts as a dismissal; it is turned into
 * pixels with the current density, so 24dp at density 2.0 becomes 48px.
 */
private val edgePadding = 24.dp

@OptIn(ExperimentalMaterial3ExpressiveApi::class)
@Composable
fun NoticeCapsule(
    front: QueuedNotice?,
    waiting: Int,
    onDismiss: (QueuedNotice) -> Unit,
    onAction: (QueuedNotice, AlertAction) -> Unit,
    bottom: Dp,
    modifier: Modifier = Modifier,
) {
    val reducedMotion = reducedMotionLocal.current
    val visible = front != null
    // The slide offset is the capsule's own full height, so it rises from just below its resting
    // place; exit mirrors this downward.
    val enter = if (reducedMotion) EnterTransition.None else slideInVertically { it } + fadeIn()
    val exit = if (reducedMotion) ExitTransition.None else slideOutVertically { it } + fadeOut()
    AnimatedVisibility(
        visible = visible, modifier = modifier.fillMaxWidth()
            .windowInsetsPadding(WindowInsets.safeDrawing.only(WindowInsetsSides.Horizontal))
            .padding(
                start = FloatingToolbarDefaults.ScreenOffset,
                end = FloatingToolbarDefaults.ScreenOffset,
                bottom = bottom
            ), enter = enter, exit = exit
    ) {
        // Keeps the last notice on screen while the capsule animates out.
        val state = remember { mutableStateOf(front) }
        // Only a non-null front overwrites the cached notice, so when front turns null the old
        // notice stays and is drawn while the capsule animates out.
        if (front != null) state.value = front
        state.value?.let { current ->
            Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.BottomCenter) {
                // Content is keyed by serial, so two values with the same serial count as one
                // notice and do not crossfade, while a new serial swaps the card.
                AnimatedContent(
                    targetState = current,
                    transitionSpec = {
                        if (reducedMotion) EnterTransition.None togetherWith ExitTransition.None
                        else fadeIn() togetherWith fadeOut()
                    },
                    label = "notice-capsule",
                    contentKey = { target -> target.serial }
                ) { notice ->
                    val n = notice.notice; val density = LocalDensity.current
                    val thresholdPx = with(density) { edgePadding.toPx() }
                    // Downward movement adds positive amounts and upward subtracts, so 30px down
                    // then 10px up leaves 20px; the value is reset at each drag start so earlier
                    // gestures do not add up.
                    var dragOffset by remember { mutableFloatStateOf(0f) }
                    // Keyed by serial so a new notice starts from its own isOpened value instead
                    // of inheriting the previous card's toggled state.
                    var opened by remember(notice.serial) { mutableStateOf(n.isOpened) }
                    // Null when nothing waits, so the card shows no count; with waiting at 3 the
                    // label reads "+3".
                    val countLabel: (@Composable () -> Unit)? =
                        if (waiting > 0) {
                            { Text("+$waiting", modifier = Modifier.testTag("engine.notice.count"), style = MaterialTheme.typography.labelLarge) }
                        } else null
                    // The pointer input restarts for each serial so the dismiss callback reports
                    // the notice now shown. Error notices use an assertive live region so screen
                    // readers announce them at once; every other level is polite.
                    CardRenderer.render(
                        n, CursorModifiers.hoverHandCursor(Modifier.widthIn(max = Dimens2.cornerRadius).fillMaxWidth().heightIn(min = Dimens2.gutter).clip(CardRenderer.cardShape()))
                            .clickable { opened = !opened }
                            .pointerInput(notice.serial) {
                                // Dragging the capsule down past the threshold dismisses it.
                                detectVerticalDragGestures(onDragStart = { dragOffset = 0f }, onDragEnd = { if (dragOffset > thresholdPx) onDismiss(notice) }, onVerticalDrag = { _, amount -> dragOffset += amount })
                            }
                            .semantics { liveRegion = if (n.kind == NoticeLevel.Error) LiveRegionMode.Assertive else LiveRegionMode.Polite }
                            .testTag("engine.notice.capsule"), onAction = { onAction(notice, it) },
                        onDismiss = { onDismiss(notice) }, expanded = opened, countLabel = countLabel
                    )
                }
            }
        }
    }
}
