package com.bravitro.engine.client.auth

/**
 * Time budgets for secure-storage operations, in seconds.
 */
internal enum class ReauthWindow(val seconds: Long) {
    NO_PROMPT(seconds = 15),
    /**
     * 5 * 60 = 300 seconds, twenty times the NO_PROMPT budget.
     */
    PERSON(seconds = 5 * 60),
}
