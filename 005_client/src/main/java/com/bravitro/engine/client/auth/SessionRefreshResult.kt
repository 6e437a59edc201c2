package com.bravitro.engine.client.auth

/**
 * Outcome of refreshing a session.
 */
enum class SessionRefreshResult {
    /** Token refreshed; the account stays signed in. */
    REFRESHED,
    /** The server rejected the stored session. */
    REFUSED,
    /** The refresh request itself failed (offline, timeout, server error). */
    UNAVAILABLE,
}
