/*
 * Holds a status and a version string that kotlinx.serialization can encode and decode.
 */
package com.bravitro.engine.api.daemon

import kotlinx.serialization.Serializable

@Serializable
data class DaemonConnectResponse(
    val status: String,
    val version: String
)
