package com.bravitro.engine.api.client

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Companion apps advertised to the client.
 *
 * `coder_url` is the advertised Coder origin; empty when none is advertised.
 */
@Serializable
data class CompanionApps(
    @SerialName("coder_url")
    val coderUrl: String = "",
)
