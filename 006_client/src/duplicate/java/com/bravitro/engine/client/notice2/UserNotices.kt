/*
 * Keeps an offline-with-retry card in the notice queue from NoticeControllerLocal in step with the
 * unreachable flag. It enqueues the card under key while unreachable is true and removes it under
 * that key otherwise.
 */
package com.bravitro.engine.client.notice2

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberUpdatedState

/**
 * Shows the offline card while [unreachable] and clears it otherwise; the card is also cleared when
 * this leaves the composition.
 */
@Composable
fun UnreachableNotice(key: String, unreachable: Boolean, onRetry: () -> Unit) {
    val queue = NoticeControllerLocal.current
    // Lets the enqueued retry lambda call the latest onRetry, so a new callback does not restart
    // the effect or re-enqueue the card.
    val currentOnRetry by rememberUpdatedState(onRetry)
    LaunchedEffect(queue, key, unreachable) {
        if (unreachable) {
            queue.enqueue(ErrorMapper.offlineWithRetry(key) { currentOnRetry() })
        } else {
            queue.remove(key)
        }
    }
    // Keyed without unreachable, so toggling the flag does not remove the card; only leaving the
    // composition does, or a change of queue or key.
    DisposableEffect(queue, key) { onDispose { queue.remove(key) } }
}
