package com.bravitro.engine.client.net

/** Thrown by the stall watchdog when no frames arrive in time. */
internal class StallException : Exception("SSE stream stalled — no frames within 30000ms")
