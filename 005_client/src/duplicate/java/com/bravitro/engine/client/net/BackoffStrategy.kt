/*
 * Declares two strategy constants, EXPONENTIAL_WITH_JITTER and FIXED, for callers to choose
 * between.
 */
package com.bravitro.engine.client.net

enum class BackoffStrategy {
    EXPONENTIAL_WITH_JITTER,
    FIXED,
}
