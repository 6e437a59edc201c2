/*
 * Runs one SSE connection: runSuspend collects the session's incoming frames through a
 * FrameCollector while a sibling watchdog coroutine polls a shared start mark. All constructor
 * state flows, counters and callbacks pass to that collector unchanged; this class only adds the
 * stall timer. runSuspend returns when the incoming flow completes, and throws StallException if
 * the watchdog fires first.
 */
package com.bravitro.engine.client.net

import co.touchlab.kermit.Logger
import io.ktor.client.plugins.sse.ClientSSESession
import kotlin.jvm.internal.Ref
import kotlin.time.Duration.Companion.milliseconds
import kotlin.time.TimeSource
import kotlin.time.TimeSource.Monotonic.ValueTimeMark
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

internal class SseSessionScope(
    private val sessionId: String,
    private val apiSession: ApiSession,
    private val lastFrameMark: MutableStateFlow<ValueTimeMark?>,
    private val connected: MutableStateFlow<Boolean>,
    private val onConnectedChanged: (Boolean) -> Unit,
    private val frameCount: MutableStateFlow<Int>,
    private val lastEventMark: MutableStateFlow<ValueTimeMark?>,
    private val onCountChanged: (Int) -> Unit,
    private val count: Ref.IntRef,
    private val resumed: MutableStateFlow<Boolean>,
    private val onResumed: () -> Unit,
    private val producer: ProducerScope<ReplayItem>,
    private val onReady: () -> Unit,
    private val onIdle: () -> Unit,
    private val logger: Logger,
) {
    suspend fun runSuspend(session: ClientSSESession) {
        coroutineScope {
            // Kept in a Ref so the watchdog and FrameCollector share one mutable cell; each
            // watchdog check reads whatever mark the cell holds at that moment.
            val startMark: Ref.ObjectRef<ValueTimeMark> = Ref.ObjectRef()
            startMark.element = TimeSource.Monotonic.markNow()
            // Watchdog: forces a reconnect once no frame has arrived for 30 s.
            val watchdog = launch {
                while (true) {
                    delay(5_000L.milliseconds)
                    // Checked only every 5 s, so a stall is detected between about 30 and 35 s
                    // after the mark, not at exactly 30 s.
                    if (startMark.element.elapsedNow().inWholeMilliseconds > 30_000L) {
                        logger.w { "session=$sessionId STALL watchdog fired (30000ms frame-silent, cursor=${apiSession.cursor}) — forcing reconnect" }
                        // Failing this child cancels the whole scope, which stops collect, and
                        // coroutineScope then rethrows StallException out of runSuspend.
                        throw StallException()
                    }
                }
            }
            session.incoming.collect(
                FrameCollector(
                    sessionId = sessionId,
                    apiSession = apiSession,
                    lastFrameMark = lastFrameMark,
                    lastEventMark = lastEventMark,
                    connected = connected,
                    onConnectedChanged = onConnectedChanged,
                    count = count,
                    frameCount = frameCount,
                    onCountChanged = onCountChanged,
                    resumed = resumed,
                    onResumed = onResumed,
                    startMark = startMark,
                    producer = producer,
                    onReady = onReady,
                    onIdle = onIdle,
                    scope = this,
                )
            )
            // Without this cancel, coroutineScope would wait forever on the endless watchdog loop
            // after the stream ends normally.
            watchdog.cancel()
        }
    }
}
