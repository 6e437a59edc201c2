package com.bravitro.engine.client.screens

import co.touchlab.kermit.Logger
import kotlin.time.Clock

/**
 * The latency steps of a chat's live run (first event, first answer text, completion), each timed
 * once from the send that started it ([sentAt], epoch milliseconds).
 */
internal class LatencyMarks(private val logger: Logger, private val sentAt: () -> Long?) {
    private var send: Long? = null
    private val marked = mutableSetOf<String>()

    /** Milliseconds from the send to [step] the first time the run reaches it; null after that, or before any send. */
    @Synchronized
    fun mark(step: String): Long? {
        val start = sentAt() ?: return null
        if (start != send) {
            send = start
            marked.clear()
        }
        if (!marked.add(step)) return null
        return (Clock.System.now().toEpochMilliseconds() - start).also { logger.d { "latency $step: ${it}ms" } }
    }
}
