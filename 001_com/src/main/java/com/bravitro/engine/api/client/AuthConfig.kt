/*
 * Holds one compile-time string constant for the auth scheme key.
 */
package com.bravitro.engine.api.client

// ── Auth scheme ──────────────────────────────────────────────────────────────

object AuthConfig {
const val AUTH_SCHEME: String = "com.bravitro.engine.AUTH_SCHEME"
}
