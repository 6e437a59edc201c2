/*
 * Serializable holder for one optional string value.
 */
package com.bravitro.engine.api.state

import kotlinx.serialization.Serializable

/**
 * Input with no value field decodes to null through the default.
 */
@Serializable
data class StateGetResponse(
    val value: String? = null,
)
