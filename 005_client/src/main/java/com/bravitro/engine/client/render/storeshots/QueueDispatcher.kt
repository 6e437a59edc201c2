package com.bravitro.engine.client.render.storeshots

import kotlinx.coroutines.CoroutineDispatcher
import java.util.concurrent.ConcurrentLinkedQueue
import kotlin.coroutines.CoroutineContext

/**
 * A [CoroutineDispatcher] that only queues its tasks; they run when [drain] is called.
 */
internal class QueueDispatcher : CoroutineDispatcher() {
    private val queue = ConcurrentLinkedQueue<Runnable>()

    /**
     * Nothing runs here; a coroutine dispatched to this dispatcher makes no progress until drain.
     */
    override fun dispatch(context: CoroutineContext, block: Runnable) {
        queue.add(block)
    }

    val isIdle: Boolean get() = queue.isEmpty()

    fun drain() {
        // Tasks queued while draining run in the same call, so this returns only once the queue is
        // empty.
        while (true) queue.poll()?.run() ?: return
    }
}
