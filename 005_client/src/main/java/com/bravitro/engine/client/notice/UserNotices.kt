package com.bravitro.engine.client.notice

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.rememberUpdatedState

/**
 * Enqueues a retry notice under [key] while [unreachable] is true, and dismisses it
 * when [unreachable] turns false or this leaves the composition.
 */
@Composable
fun UnreachableNotice(key: String, unreachable: Boolean, onRetry: () -> Unit) {
    val controller = noticeController.current
    // The latest onRetry is read when clicked, so a new lambda does not restart the effect or
    // re-enqueue the notice.
    val onRetryState = rememberUpdatedState(onRetry)
    LaunchedEffect(controller, key, unreachable) {
        if (unreachable) {
            controller.enqueue(NoticeFactory.withRetry(key) { onRetryState.value() })
        } else {
            controller.dismissTag(key)
        }
    }
    // Keyed on controller and key, so a key change also dismisses the notice under the old key.
    DisposableEffect(controller, key) {
        onDispose { controller.dismissTag(key) }
    }
}
