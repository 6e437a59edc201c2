/*
 * Keeps the notice queue in a StateFlow and changes it only through atomic update calls, so racing
 * posts and removals each act on a consistent snapshot. Posting stamps a rising serial and
 * replaces any entry with the same key. Every removal except removal by prefix goes through
 * takeNotice. Clearing bumps the generation, so posts that carry an older generation are dropped.
 */
package com.bravitro.engine.client.notice2

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.flow.updateAndGet

/**
 * The presenter. Owns the notice queue.
 *
 * A key appears once; re-adding it replaces the queued notice with that key and moves the
 * new instance to the end of the queue.
 */
class MediaGenerationRecord {

    private val queue = MutableStateFlow(NoticeQueue(generation = 0, items = emptyList()))
    private val serial = MutableStateFlow(0L)

    val queueState: StateFlow<NoticeQueue> = queue.asStateFlow()

    val generation: Long get() = queue.value.generation

    /**
     * Adds [notice] under a fresh serial, replacing any queued notice with the same key.
     *
     * An in-feed notice never enters the queue: its card draws it.
     *
     * [expectedGeneration] drops a post issued before the queue was cleared.
     */
    fun enqueue(notice: UserNotice, expectedGeneration: Long? = null) {
        require(notice.presentation != CardPlacement.InFeed) {
            "An in-feed notice is drawn by its card: ${notice.key}"
        }
        // The serial is drawn before the queue update, so a dropped post still uses one up; the
        // first serial is 1.
        val next = QueuedNotice(serial.updateAndGet { it + 1 }, notice)
        queue.update { current ->
            if (expectedGeneration != null && expectedGeneration != current.generation) {
                // For example, a caller captured generation 3 and the queue was then cleared to 4,
                // so this post is ignored.
                return@update current
            }
            // Filtering and then appending moves the key to the end: re-adding a to a, b, c gives
            // b, c, a.
            current.copy(items = current.items.filter { it.notice.key != notice.key } + next)
        }
    }

    /** Dismisses the notice that carries [key] and runs its `onDismiss`. Idempotent. */
    fun dismiss(key: String, expectedSerial: Long? = null) {
        // onDismiss runs only for the call whose removal won, so it fires once per instance.
        takeNotice(key, expectedSerial)?.notice?.onDismiss?.invoke()
    }

    /** Removes [key] without running its `onDismiss`. */
    fun remove(key: String) {
        takeNotice(key = key, expectedSerial = null)
    }

    /**
     * Removes only the queued instance of [key] that carries [expectedSerial], without running
     * its `onDismiss`. A replacement under the same key has a new serial and is left alone.
     */
    fun dismissSerial(key: String, expectedSerial: Long) {
        takeNotice(key, expectedSerial)
    }

    fun removeByPrefix(prefix: String) {
        queue.update { current ->
            current.copy(items = current.items.filter { !it.notice.key.startsWith(prefix) })
        }
    }

    fun clearQueue() {
        queue.update { current ->
            NoticeQueue(generation = current.generation + 1, items = emptyList())
        }
    }

    /**
     * Removes the first queued instance matching [key] and, if given, [expectedSerial].
     *
     * Returns the removed item, or null if none was queued, so two racing dismissals cannot
     * both remove it.
     */
    private fun takeNotice(key: String, expectedSerial: Long?): QueuedNotice? {
        var removed: QueuedNotice? = null
        queue.update { current ->
            val match = current.items.firstOrNull {
                it.notice.key == key && (expectedSerial == null || it.serial == expectedSerial)
            }
            // update may rerun this lambda after a lost race, so removed ends as the match from
            // the attempt that was stored.
            removed = match
            if (match == null) current else current.copy(items = current.items - match)
        }
        return removed
    }
}
