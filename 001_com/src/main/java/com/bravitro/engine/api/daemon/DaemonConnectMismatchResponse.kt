/*
 * Serializable record of a status, the client and daemon versions, and a message, mapped to
 * snake_case JSON keys.
 */
package com.bravitro.engine.api.daemon

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
public data class DaemonConnectMismatchResponse(
    val status: String,
    @SerialName("client_version") val clientVersion: String,
    @SerialName("daemon_version") val daemonVersion: String,
    val message: String,
)
