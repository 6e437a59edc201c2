/*
 * Returns milliseconds elapsed since startedAt, or null once ended or never started.
 */
package com.bravitro.engine.client.screens.state

fun remainingDuration(startedAt: Long?, nowMs: Long, ended: Boolean): Long? =
    when {
        ended -> null
        // A clock behind startedAt yields 0, not negative.
        startedAt != null -> (nowMs - startedAt).coerceAtLeast(0L)
        else -> null
    }
