package com.bravitro.engine.client.voice

/** The composer a dictation writes into; it shows the dictation's errors. */
interface ChatChannel {
    fun showError(message: String)
}
