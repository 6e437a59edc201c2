/*
 * Holds the queued notices and a generation that each reset increments.
 */
package com.bravitro.engine.client.notice

import androidx.compose.runtime.Immutable

@Immutable
data class NoticeQueue(
    val generation: Long,
    val items: List<QueuedNotice>,
)
