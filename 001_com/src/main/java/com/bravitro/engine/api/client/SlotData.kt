/*
 * Holds a string-to-string map serialized as "raw_data", empty when that field is missing.
 */
package com.bravitro.engine.api.client

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class SlotData(
    @SerialName("raw_data")
    val rawData: Map<String, String> = emptyMap(),
)
