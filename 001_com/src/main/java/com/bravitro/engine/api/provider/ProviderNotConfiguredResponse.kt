/*
 * A serializable response that carries only a configured flag and no provider details.
 */
package com.bravitro.engine.api.provider

import kotlinx.serialization.Serializable

@Serializable
data class ProviderNotConfiguredResponse(
    val configured: Boolean,
)
