/*
 * Holds the fixed names and durations shared by web session handling; durations are Long seconds.
 */
package com.bravitro.engine.api.auth

/**
 * Web session API paths, cookie and header names, lifetimes and diagnostic
 * event names.
 */
object WebSessionConfig {
    const val WEB_SESSION_PATH = "/v1/web/session"
    const val WEB_SESSION_REFRESH_PATH = "/v1/web/session/refresh"
    /**
     * The __Host- prefix makes browsers accept the cookie only when it is Secure, has Path=/ and
     * has no Domain.
     */
    const val SESSION_COOKIE_NAME = "__Host-kvinta-web"
    const val CSRF_HEADER_NAME = "X-Kvinta-CSRF"

    /**
     * 15 × 60 = 900 seconds.
     */
    const val SHORT_TTL_SECONDS = 15L * 60
    /**
     * 12 × 3600 = 43,200 seconds.
     */
    const val DEFAULT_TTL_SECONDS = 12L * 60 * 60
    /**
     * 7 × 86,400 = 604,800 seconds.
     */
    const val LONG_TTL_SECONDS = 7L * 24 * 60 * 60
    const val IDLE_TIMEOUT_SECONDS = 30L * 60
    /**
     * 8 × 3600 = 28,800 seconds.
     */
    const val SHARED_COMPUTER_TTL_SECONDS = 8L * 60 * 60
    const val ROTATION_GRACE_SECONDS = 5L * 60
    const val CLOCK_SKEW_SECONDS = 30L
    const val MAX_REFRESH_ATTEMPTS = 30

    // Web-session diagnostic event names.
    const val REFRESH_EVENT = "web_session_refresh"
    const val SIGN_IN_EVENT = "web_session_sign_in"
    const val CSRF_EVENT = "web_session_csrf"
    const val ORIGIN_EVENT = "web_session_origin"
    const val ROTATED_EVENT = "web_session_rotated"
    const val UNAVAILABLE_EVENT = "web_session_unavailable"
}
