/*
 * Audio kinds, written in JSON as the lowercase names "speech" and "music" through SerialName.
 */
package com.bravitro.engine.api.media

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class AudioKind {
    @SerialName("speech") SPEECH,
    @SerialName("music") MUSIC,
}
