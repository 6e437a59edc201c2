/*
 * Renders a notice controller's queue in Compose: the last capsule-style notice floats at the
 * bottom center, and the first blocking notice is shown as a modal dialog. NoticeHost collects the
 * queue state, splits items by presentation and starts an auto-dismiss timer for each shown notice
 * through PresentedTimer. The timers share a remaining-time map keyed by serial. Every dismissal,
 * action or timer expiry reports back to the controller with the notice key and serial, and the
 * next queue state recomposes the host.
 */
package com.bravitro.engine.client.notice

import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import androidx.compose.foundation.layout.Box
import com.bravitro.engine.client.LocalSpacing
import com.bravitro.engine.client.LocalStringResolver
import com.bravitro.engine.client.designsystem.atoms.ButtonVariant
import com.bravitro.engine.client.ui.notice.NoticeCapsule
import com.bravitro.engine.client.designsystem.molecules.DialogButton
import com.bravitro.engine.client.designsystem.molecules.NoticeCard
import com.bravitro.engine.client.designsystem.molecules.DialogScaffold
import com.bravitro.engine.client.strings.UiText
import kotlinx.coroutines.delay
import kotlin.time.TimeSource

/**
 * Host a [NoticeController]'s queue for the duration of a composition.
 *
 * Renders:
 * - the newest capsule notice as a floating [NoticeCapsule] at the bottom
 *   of the viewport, above the larger of the safe-area inset and the
 *   anchor height.
 * - the first blocking notice in the queue as a modal dialog.
 */
@Composable
public fun NoticeHost(
    center: NoticeController,
    anchor: NoticeHeight,
) {
    val items = center.queue.collectAsState().value.items
    // Remaining auto-dismiss time per notice serial, so an interrupted timer resumes where it stopped.
    val remaining = remember { mutableMapOf<Long, Long>() }
    // Run as a SideEffect after each successful composition, this drops remaining-time entries for
    // serials no longer in the queue.
    val retainRemainingDurations = { retainActiveKeys(remaining, items) }
    androidx.compose.runtime.SideEffect(retainRemainingDurations)
    val performNoticeAction: (QueuedNotice, NoticeAction) -> Unit = { item, action ->
        performAction(center, item, action)
    }
    val dismissCurrentNotice: (QueuedNotice) -> Unit = { item ->
        dismissNotice(center, item)
    }
    val capsules = items.filter { it.notice.presentation == NoticePresentation.Capsule }
    // The capsule shown is the last one in queue order, while the blocking dialog below takes the
    // first blocking item.
    val currentCapsule = capsules.lastOrNull()
    currentCapsule?.let { PresentedTimer(it, center, remaining) }
    val activeBlocking = items.firstOrNull {
        it.notice.presentation == NoticePresentation.Blocking
    }
    activeBlocking?.let { PresentedTimer(it, center, remaining) }

    val safeDrawing = WindowInsets.safeDrawing.asPaddingValues()
    val bottomSafe = safeDrawing.calculateBottomPadding()
    val anchorHeight = anchor.height ?: 0.dp
    // Example: a 56dp anchor and a 24dp bottom inset give 56dp clearance, then the spacing offset
    // is added. A null anchor height counts as 0, so only the inset applies.
    val clearance = maxOf(anchorHeight, bottomSafe)
    val spacing = LocalSpacing.current.bottomOffset
    val bottomPadding = clearance + spacing

    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.BottomCenter,
    ) {
        // With no capsules, front is null and waiting is clamped to 0. With three capsules,
        // waiting is 2.
        NoticeCapsule(
            front = currentCapsule,
            waiting = (capsules.size - 1).coerceAtLeast(0),
            onDismiss = dismissCurrentNotice,
            onAction = performNoticeAction,
            bottom = bottomPadding,
        )
    }

    activeBlocking?.let { item ->
        BlockingNotice(
            notice = item.notice,
            onDismiss = { expireNotice(center, item) },
            onAction = { action ->
                performNoticeAction(item, action)
            },
        )
    }
}

@Composable
private fun PresentedTimer(
    queued: QueuedNotice,
    center: NoticeController,
    remaining: MutableMap<Long, Long>,
) {
    // Notices without autoDismissMs return before the effect, so they stay until dismissed or
    // acted on.
    val autoDismissMillis = queued.notice.autoDismissMs ?: return
    // Keyed on the serial, the timer restarts only when a different notice becomes current. It is
    // cancelled when this call leaves composition.
    LaunchedEffect(queued.serial) {
        // The full duration is used only when no time was saved for this serial.
        val remainingMillis = remaining.getOrPut(queued.serial) { autoDismissMillis }
        val mark = TimeSource.Monotonic.markNow()
        try {
            delay(remainingMillis)
            expireNotice(center, queued)
        } finally {
            // The finally block also runs on cancellation, so time left is saved for a later
            // resume. Example: 5000 ms interrupted after 1200 ms stores 3800. A completed delay
            // stores about 0.
            remaining[queued.serial] = (remainingMillis - mark.elapsedNow().inWholeMilliseconds)
                .coerceAtLeast(0L)
        }
    }
}

@Composable
private fun BlockingNotice(
    notice: UserNotice,
    onDismiss: () -> Unit,
    onAction: (NoticeAction) -> Unit,
) {
    val pluralResolver = LocalStringResolver.current
    val rendered = notice.actions.map { action ->
        DialogButton(
            label = pluralResolver.resolve(action.label),
            onClick = { onAction(action) },
            style = ButtonVariant.Primary,
            testTag = action.testTag,
        )
    }
    val dialogTag = "engine.notice.dialog"
    // With no actions, a Dismiss button that calls onDismiss becomes the only button.
    val confirmButton = rendered.firstOrNull()
        ?: DialogButton(
            label = pluralResolver.resolve(UiText.DISMISS),
            onClick = onDismiss,
            style = ButtonVariant.Primary,
            testTag = "engine.notice.dismiss",
        )
    // A second action becomes the dismiss button, restyled Quiet. With exactly one action, Cancel
    // is added. With none, there is no second button. Only the first two actions reach the dialog.
    val dismissButton = rendered.getOrNull(1)?.copy(style = ButtonVariant.Quiet)
        ?: if (rendered.isNotEmpty()) {
            DialogButton(
                label = pluralResolver.resolve(UiText.CANCEL),
                onClick = onDismiss,
                style = ButtonVariant.Quiet,
                testTag = "engine.notice.dismiss",
            )
        } else {
            null
        }

    // The title goes to the scaffold, so the card body gets a copy with its title cleared to avoid
    // showing it twice.
    DialogScaffold(
        onDismissRequest = onDismiss,
        confirm = confirmButton,
        modifier = Modifier.testTag(dialogTag),
        dismiss = dismissButton,
        title = notice.title?.resolve(pluralResolver),
        body = { NoticeCard(notice.copy(title = null)) },
    )
}

private fun retainActiveKeys(
    remaining: MutableMap<Long, Long>,
    items: List<QueuedNotice>,
) {
    remaining.keys.retainAll(items.map { it.serial }.toSet())
}

private fun performAction(
    controller: NoticeController,
    item: QueuedNotice,
    action: NoticeAction,
) {
    // The notice is removed via dismissSerial before the action's own handler runs.
    controller.dismissSerial(item.notice.key, item.serial)
    action.onClick()
}

private fun dismissNotice(
    controller: NoticeController,
    item: QueuedNotice,
) {
    controller.dismiss(item.notice.key, item.serial)
}

/**
 * Timer expiry and blocking-dialog dismissal reach the controller through the same dismiss call as
 * a capsule dismissal.
 */
private fun expireNotice(
    controller: NoticeController,
    item: QueuedNotice,
) {
    controller.dismiss(item.notice.key, item.serial)
}
