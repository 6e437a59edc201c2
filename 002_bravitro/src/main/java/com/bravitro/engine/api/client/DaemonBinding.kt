package com.bravitro.engine.api.client

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Daemon binding: the `base_url` plus the cookie-session marker.
 */
@Serializable
data class DaemonBinding(
    @SerialName("base_url") val baseUrl: String,
    @SerialName("cookie_session") val cookieSession: Boolean = false,
) {
    /**
     * The .invalid domain never resolves, so fixture bindings cannot reach a real daemon.
     */
    companion object {
        /** Placeholder URL for fixtures. */
        const val FIXTURE_URL: String = "https://fixture.invalid"
    }
}
