/*
 * Wraps a required string identifier, serialized under the field name "value".
 */
package com.bravitro.engine.api.client

import kotlinx.serialization.Serializable

@Serializable
data class SlotId(
    val value: String,
)
