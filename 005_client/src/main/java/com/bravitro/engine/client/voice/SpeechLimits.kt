/*
 * File-private limits: ten retries and a 290-second token refresh interval.
 */
package com.bravitro.engine.client.voice

private const val retryLimit: Int = 10

private const val tokenRefreshMs: Long = 290_000L
