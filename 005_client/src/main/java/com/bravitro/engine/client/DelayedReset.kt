/*
 * Waits retryDelay(attempt) seconds, then clears the controller's stored retry job and starts a
 * new fetch.
 */
package com.bravitro.engine.client

import com.bravitro.engine.client.screens.retryDelay
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

internal class DelayedReset(private val attempt: Int, private val controller: EngineController) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Multiplied by 1000 to turn retryDelay's seconds into milliseconds.
        delay(retryDelay(attempt) * 1000L)
        controller.retryJob = null
        controller.triggerFetch()
    }
}
