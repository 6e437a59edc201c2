/*
 * Serializable status with an optional job and the supported audio kinds; both default, so absent
 * fields decode as null or an empty list.
 */
package com.bravitro.engine.api.media

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class AudioGenerationStatus(
    val job: AudioGenerationJob? = null,
    @SerialName("supported_kinds") val supportedKinds: List<AudioKind> = emptyList(),
) {
    companion object
}
