package com.bravitro.engine.client.notice2

import androidx.compose.runtime.Immutable

/**
 * The queued notices, with a generation that is bumped whenever the queue is cleared, so work
 * posted before a clear can be rejected.
 */
@Immutable
data class NoticeQueue(
    val generation: Long,
    val items: List<QueuedNotice>,
)
