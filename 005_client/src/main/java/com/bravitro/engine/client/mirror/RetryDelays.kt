@file:JvmName("RetryDelays")

package com.bravitro.engine.client.mirror

/** Retry back-off delays in milliseconds: 5s, 10s, 15s. */
@Suppress("MagicNumber")
val delays: List<Long> = listOf(5_000L, 10_000L, 15_000L)
    .also { check(it.size == 3) }
