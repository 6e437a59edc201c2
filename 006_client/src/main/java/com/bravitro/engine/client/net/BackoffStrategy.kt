/*
 * Lists the two reconnect backoff choices: exponential with jitter, or fixed.
 */
package com.bravitro.engine.client.net

/** Reconnect backoff strategy. */
enum class BackoffStrategy {
    EXPONENTIAL_WITH_JITTER,

    FIXED,
}
