/*
 * Handle returned by RecognizerSession.openStream for delivering recognized text and lifecycle,
 * pause and warning signals.
 */
package com.bravitro.engine.client.voice

interface RecognitionCallback {

    fun recognize(
        output: String,
        locale: String,
        alternates: List<String>,
        force: Boolean = false
    )

    fun onReady()

    fun onStart()

    fun onStop()

    fun setPaused(paused: Boolean)

    fun onWarning(warning: String)
}
