/*
 * Listener given to openStream for partial and final phrases, raw audio, volume, errors and
 * end-of-stream.
 */
package com.bravitro.engine.client.voice

interface RecognitionListener {
    fun onPartial(phrase: String)

    fun onAudio(data: ByteArray)

    fun onError(exception: String)

    fun onPhrase(phrase: String, audioUrl: String?, attempt: Long, locale: String? = null)

    fun onVolume(volume: Float)

    fun onEnd()
}
