package com.bravitro.engine.client.platform

/**
 * Maps the subtype of a MIME type such as `audio/wav` to a format family and
 * checks that family against the player's [AudioPlayer.supportedFormats].
 */
internal fun isFormatSupported(player: AudioPlayer, path: String): Boolean {
    // Everything after the first slash, lowercased, so "audio/X-WAV" matches "x-wav"; a path with
    // no slash is used whole.
    val subtype = path.substringAfter('/').lowercase()
    // Unknown subtypes are refused even when the player lists other formats.
    return when (subtype) {
        "wav", "wave", "x-wav" -> "wav" in player.supportedFormats
        "mp3", "mpeg" -> "mp3" in player.supportedFormats
        else -> false
    }
}
