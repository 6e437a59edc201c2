// STAND-IN adapter: the client's recognizer seam over the stubs' speech service stand-in (stubs PlainRecognizer): a
// RecognizerSession whose streams read the client's own microphone line (audio/Microphone openLine, which gets the stubs'
// sound-file microphone) and pass the stand-in's reports on to the client's listener. Compiled into the client from
// stubs/voice (as stubs/haze is), as it implements client types the stubs module cannot see. The setting
// engine.voice.recognizer naming this class makes the client's start use it (README); the voice tests use it too.
package com.bravitro.engine.client.voice

import com.bravitro.engine.client.audio.openLine
import com.bravitro.engine.stubs.PlainRecognizer
import java.io.File

class PlainRecognizerSession(transcript: List<String>, override val state: Int = 1) : RecognizerSession {
    /** As the setting engine.voice.recognizer makes it: the phrases are the lines of the file stubs.transcript names. */
    constructor() : this((System.getProperty("stubs.transcript") ?: System.getenv("STUBS_TRANSCRIPT"))?.let { File(it).readLines().filter(String::isNotBlank) }.orEmpty())

    private val recognizer = PlainRecognizer(transcript)

    override fun openStream(listener: RecognitionListener): RecognitionCallback {
        val stream = recognizer.open(openLine(), object : PlainRecognizer.Listener {
            override fun onAudio(chunk: ByteArray, level: Float) { listener.onAudio(chunk); listener.onVolume(level) }
            override fun onPartial(text: String) = listener.onPartial(text)
            override fun onPhrase(text: String, locale: String?, heardMs: Long) = listener.onPhrase(text, locale, heardMs, null)
            override fun onError(message: String) = listener.onError(message)
            override fun onEnd() = listener.onEnd()
        })
        return object : RecognitionCallback {
            override fun recognize(output: String, locale: String, alternates: List<String>, force: Boolean) = stream.recognize(output, alternates)
            override fun onWarning(warning: String) = stream.recognize(warning, emptyList())
            override fun setPaused(paused: Boolean) = stream.setPaused(paused)
            override fun onStart() = stream.close()
            override fun onStop() = stream.stop()
            override fun onReady() = stream.close()
        }
    }
}
