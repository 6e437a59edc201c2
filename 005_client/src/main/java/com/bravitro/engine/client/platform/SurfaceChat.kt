package com.bravitro.engine.client.platform

/** A chat row handed to the platform hooks (the chat list publishes its newest ones). */
data class SurfaceChat(
    val sessionId: String,
    val title: String,
    val lastActivityEpochMs: Long?,
)
