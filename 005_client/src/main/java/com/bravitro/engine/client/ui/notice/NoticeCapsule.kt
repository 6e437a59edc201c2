package com.bravitro.engine.client.ui.notice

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
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.only
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.WindowInsetsSides
import androidx.compose.material3.FloatingToolbarDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.liveRegion
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.bravitro.engine.client.designsystem.molecules.NoticeCard
import com.bravitro.engine.client.designsystem.molecules.NoticeCardShape
import com.bravitro.engine.client.notice.NoticeAction
import com.bravitro.engine.client.notice.NoticeKind
import com.bravitro.engine.client.notice.QueuedNotice
import com.bravitro.engine.client.theme.LayoutDimens
import com.bravitro.engine.client.theme.LocalReduceMotion

// Distance handed (in pixels) to the vertical drag handler of the capsule.
private val SnapBackDistance = 24.dp

/**
 * The non-modal bottom capsule for the current notice, plus a "+N" count chip for the
 * notices still waiting. It slides and fades in/out unless reduced motion is on, and
 * renders the shared [NoticeCard] body.
 */
@Composable
internal fun NoticeCapsule(
    front: QueuedNotice?,
    waiting: Int,
    onDismiss: (QueuedNotice) -> Unit,
    /** Invoked when one of the notice's actions is chosen. */
    onAction: (QueuedNotice, NoticeAction) -> Unit,
    /** Bottom padding below the capsule. */
    bottom: Dp,
    modifier: Modifier = Modifier,
) {
    // Read once here and used by both the capsule's enter/exit and the notice-to-notice
    // transition, so the two always agree.
    val reduceMotion = LocalReduceMotion.current
    // Visibility follows only whether `front` is null; changing from one notice to another is
    // handled by the inner content animation, not by re-entering.
    AnimatedVisibility(
        visible = front != null,
        modifier =
            modifier
                .fillMaxWidth()
                .windowInsetsPadding(WindowInsets.safeDrawing.only(WindowInsetsSides.Horizontal))
                .padding(start = FloatingToolbarDefaults.ScreenOffset, end = FloatingToolbarDefaults.ScreenOffset, bottom = bottom),
        // Reduced motion snaps open/closed; otherwise the capsule slides up/down with a fade.
        enter = if (reduceMotion) EnterTransition.None else slideInVertically { it } + fadeIn(),
        exit = if (reduceMotion) ExitTransition.None else slideOutVertically { it } + fadeOut(),
    ) {
        // Hold the last non-null notice so the exit animation still has content to show
        // once `front` has become null.
        var queuedNotice by remember { mutableStateOf(front) }
        // Only non-null values are copied in, so during the exit animation the capsule keeps
        // rendering the notice that was showing when `front` went null, instead of collapsing to
        // empty content mid-slide.
        if (front != null) queuedNotice = front

        // Null only before any notice has ever arrived, since the state starts from `front` and is
        // never set back to null.
        queuedNotice?.let { current ->
            Box(
                modifier = Modifier.fillMaxWidth(),
                contentAlignment = Alignment.BottomCenter,
            ) {
                // Cross-fade between notices; snap when reduced motion is on.
                AnimatedContent(
                    targetState = current,
                    transitionSpec = {
                        if (reduceMotion) {
                            // Both sides are None so the swap is instant and no old and new notice
                            // ever overlap.
                            EnterTransition.None togetherWith ExitTransition.None
                        } else {
                            // Old and new content fade at the same time, briefly sharing the slot
                            // inside the bottom-aligned box.
                            fadeIn() togetherWith fadeOut()
                        }
                    },
                    label = "notice-capsule",
                    // Key by notice identity, not content: swapping from one notice to
                    // another with equal content must still re-animate.
                    contentKey = { it.serial },
                ) { queued ->
                    val notice = queued.notice
                    // Read here rather than once outside so the pixel value follows the
                    // composition local in effect for this content.
                    val panelDensity = androidx.compose.ui.platform.LocalDensity.current
                    // Converted with the density read inside the content, so the distance handed
                    // to the drag handler stays 24dp on every screen; at density 2.0 it is 48
                    // pixels.
                    val snapBackPx = with(panelDensity) { SnapBackDistance.toPx() }
                    // Vertical drag offset, driven by the drag handler.
                    val dragOffsetPx = remember { mutableFloatStateOf(0f) }
                    // Reset to collapsed whenever a new notice swaps in.
                    var expanded by remember(queued.serial) { mutableStateOf(false) }
                    // The drag handler's key is `queued.serial`, so a new notice restarts pointer
                    // handling with the current handler, offset state and dismiss target rather
                    // than keeping the previous notice's.
                    NoticeCard(
                        notice = notice,
                        modifier =
                            Modifier
                                .widthIn(max = LayoutDimens.contentInset)
                                .fillMaxWidth()
                                .heightIn(min = LayoutDimens.primaryBarHeight)
                                .clip(NoticeCardShape)
                                .clickable { expanded = !expanded }
                                .pointerInput(queued.serial, VerticalDragHandler(dragOffsetPx, snapBackPx, onDismiss, queued))
                                .semantics {
                                    // Errors are announced assertively, interrupting whatever the
                                    // screen reader is saying; every other kind waits politely for
                                    // a pause.
                                    liveRegion =
                                        if (notice.kind ==
                                            NoticeKind.Error
                                        ) {
                                            LiveRegionMode.Assertive
                                        } else {
                                            LiveRegionMode.Polite
                                        }
                                }.testTag("engine.notice.capsule"),
                        onAction = { action ->
                            onAction(queued, action)
                        },
                        onDismiss = { onDismiss(queued) },
                        leadingAccessory =
                            if (waiting > 0) {
                                {
                                    // Shows how many notices wait behind the front one; with
                                    // `waiting` at 3 the chip reads "+3".
                                    Text(
                                        text = "+$waiting",
                                        style = MaterialTheme.typography.labelLarge,
                                        modifier = Modifier.testTag("engine.notice.count"),
                                    )
                                }
                            } else {
                                // No chip at all when nothing waits, so zero and negative counts
                                // never render as "+0" or "+-1".
                                null
                            },
                        expanded = expanded,
                    )
                }
            }
        }
    }
}
