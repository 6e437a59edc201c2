package com.bravitro.engine.api.workflow

/**
 * Retry cap for workflow steps.
 */
internal object RetryLimits {
    /**
     * Caps retries per workflow step; three retries allow up to four attempts.
     */
    const val MAX_RETRIES: Int = 3
}
