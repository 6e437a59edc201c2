/*
 * Redirect destinations that serialize as their lowercase SerialName strings rather than as their
 * Kotlin constant names.
 */
package com.bravitro.engine.api.command

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class RedirectTarget {
    @SerialName("image") IMAGE,
    @SerialName("song") SONG,
    @SerialName("speech") SPEECH,
    @SerialName("coder_app") CODER_APP,
    @SerialName("new_chat") NEW_CHAT,
}
