package com.bravitro.engine.client.notice2

import androidx.compose.runtime.Immutable

/**
 * A queued instance of a notice. Identity is the [serial], not the [UserNotice.key].
 *
 * Re-adding a key allocates a new serial, so an action that carries the serial it was issued
 * against cannot remove a later instance under the same key.
 */
@Immutable
data class QueuedNotice(
    val serial: Long,
    val notice: UserNotice,
)
