/*
 * Public session and idle timeouts in milliseconds: 60 and 30 seconds.
 */
package com.bravitro.engine.client.audio

const val SESSION_TIMEOUT_MS = 60_000L

const val IDLE_TIMEOUT_MS = 30_000L
