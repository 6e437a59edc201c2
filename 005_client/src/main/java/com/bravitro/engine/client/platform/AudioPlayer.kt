package com.bravitro.engine.client.platform

import kotlinx.coroutines.flow.StateFlow

/**
 * Plays one audio clip at a time behind a per-platform backend.
 *
 * [playing] is `true` from a successful [play] until the clip stops or
 * [stop] is called.
 */
interface AudioPlayer {
    /** Format families this backend can decode, such as `wav`. */
    val supportedFormats: List<String>

    /**
     * Decodes and starts [bytes]. [path] is the MIME type that selects the
     * format. Returns `false` when the format is unsupported or the bytes
     * cannot be played.
     */
    suspend fun play(bytes: ByteArray, path: String): Boolean

    /** Stops anything currently playing and releases its clip. */
    fun stop()

    /** Stops the sound of the clip playing; the clip stays open. */
    fun pause()

    /** True while a clip started with [play] is still sounding. */
    val playing: StateFlow<Boolean>
}
