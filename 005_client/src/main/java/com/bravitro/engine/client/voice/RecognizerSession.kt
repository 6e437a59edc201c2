/*
 * Opening a stream registers a listener and returns its RecognitionCallback.
 */
package com.bravitro.engine.client.voice

interface RecognizerSession {
    val state: Int

    fun openStream(listener: RecognitionListener): RecognitionCallback
}
