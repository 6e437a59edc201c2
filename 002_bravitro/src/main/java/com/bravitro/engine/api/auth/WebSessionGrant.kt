/*
 * A serializable grant with expiry and refresh deadlines in epoch seconds; when sharedComputer is
 * absent from decoded input it becomes false.
 */
package com.bravitro.engine.api.auth

import kotlinx.serialization.Serializable

/**
 * Web session granted after authentication.
 *
 * [toString] leaves out the CSRF token.
 */
@Serializable
data class WebSessionGrant(
    val userId: String,
    val csrfToken: String,
    val expiresAtEpochSeconds: Long,
    val refreshUntilEpochSeconds: Long,
    val sharedComputer: Boolean = false,
) {
    override fun toString(): String =
        "WebSessionGrant(userId=$userId, expiresAt=$expiresAtEpochSeconds, " +
            "refreshUntil=$refreshUntilEpochSeconds, shared=$sharedComputer)"

    /**
     * An empty companion lets extension functions be declared on WebSessionGrant.Companion.
     */
    companion object
}
