package com.bravitro.engine.client.net

/**
 * No SSE frames within 30 seconds. Thrown by the stall watchdog in
 * [SseSessionRunner.runSession] to force a reconnect.
 */
internal class StallException : Exception("SSE stream stalled — no frames within 30000ms")
