/*
 * Two timeout lengths in milliseconds: thirty seconds and sixty seconds.
 */
package com.bravitro.engine.client.voice

const val shortTimeoutMs: Long = 30_000L

const val longTimeoutMs: Long = 60_000L
