/*
 * Declares file-private tuning values: a timeout in milliseconds and an attempt cap.
 */
package com.bravitro.engine.client.audio

private const val TIMEOUT_MS = 290_000L

private const val MAX_ATTEMPTS = 10
