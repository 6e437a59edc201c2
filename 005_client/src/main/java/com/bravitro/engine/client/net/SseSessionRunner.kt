package com.bravitro.engine.client.net

import co.touchlab.kermit.Logger
import io.ktor.client.plugins.sse.ClientSSESession
import java.util.concurrent.atomic.AtomicReference
import kotlin.time.Duration.Companion.milliseconds
import kotlin.time.TimeSource
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch


private val logger = Logger.withTag("SseStream")

/**
 * Runs one SSE session: a stall watchdog alongside the collection of the session's
 * incoming frames.
 */
internal class SseSessionRunner(
    private val sessionId: String,
    private val cursor: StreamCursor,
    private val lastFrameAt: MutableStateFlow<TimeSource.Monotonic.ValueTimeMark?>,
    private val busy: MutableStateFlow<Boolean>,
    private val onGateChange: (Boolean) -> Unit,
    private val busyCount: MutableStateFlow<Int>,
    private val lastEventAt: MutableStateFlow<TimeSource.Monotonic.ValueTimeMark?>,
    private val onBusyChange: (Int) -> Unit,
    private val stableCount: AtomicReference<Int?>,
    private val paywallRouted: MutableStateFlow<Boolean>,
    private val onStreamStop: () -> Unit,
    private val channel: ProducerScope<StreamItem>,
    private val onReauth: () -> Unit,
    private val onPaywall: () -> Unit,
) {
    /**
     * Handles one connected [ClientSSESession]. The stall watchdog is cancelled once
     * the incoming frames have been collected.
     */
    suspend fun runSession(session: ClientSSESession) {
        // The scope waits for both the watchdog and the collector, so a StallException thrown by
        // the watchdog cancels collection and surfaces from runSession.
        coroutineScope {
            // Mark of the last received frame, shared with the frame collector.
            // Starting the mark now gives a fresh session a full 30s before the first frame counts
            // as a stall.
            val localLastFrame = AtomicReference<TimeSource.Monotonic.ValueTimeMark?>(TimeSource.Monotonic.markNow())
            val stallJob = launch {
                // Stall watchdog. Checks every 5s whether any frame arrived in the
                // last 30s; if not, throws to trigger reconnect. Cancelled when the
                // session ends.
                while (true) {
                    delay(5000L.milliseconds)
                    // Checks run every 5s, so a stall is detected between 30s and 35s after the
                    // last frame.
                    if (localLastFrame.get()!!.elapsedNow().inWholeMilliseconds > 30000L) {
                        logger.w { "session=$sessionId STALL watchdog fired (30000ms frame-silent, cursor=${cursor.value}) — forcing reconnect" }
                        throw StallException()
                    }
                }
            }
            val dispatchEvent = SseEventCollector(
                localLastFrame,
                lastFrameAt,
                busy,
                onGateChange,
                busyCount,
                lastEventAt,
                onBusyChange,
                stableCount,
                paywallRouted,
                onStreamStop,
                channel,
                onReauth,
                onPaywall,
                sessionId,
                cursor,
                this,
            )
            // Returns only when the server ends the incoming flow; until then the watchdog keeps
            // running.
            session.incoming.collect(dispatchEvent)
            // Without this cancel the endless loop keeps the coroutineScope from completing, so
            // runSession would never return after a normal close.
            stallJob.cancel()
        }
    }
}
