/*
 * Pairs a notice with its enqueue serial, so a dismissal can target one posting.
 */
package com.bravitro.engine.client.notice

import androidx.compose.runtime.Immutable

@Immutable
data class QueuedNotice(
    val serial: Long,
    val notice: UserNotice,
)
