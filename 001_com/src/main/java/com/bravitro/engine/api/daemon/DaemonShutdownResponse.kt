/*
 * Holds a status string and a message string that kotlinx.serialization can encode and decode.
 */
package com.bravitro.engine.api.daemon

import kotlinx.serialization.Serializable

@Serializable
data class DaemonShutdownResponse(
    val status: String,
    val message: String
)
