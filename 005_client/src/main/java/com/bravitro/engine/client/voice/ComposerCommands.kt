package com.bravitro.engine.client.voice

import kotlinx.coroutines.flow.StateFlow

/** The composer's dictation: its controls and the state the composer shows. */
interface ComposerCommands {
    /** True while a dictation is set up or recognizing. */
    val activeState: StateFlow<Boolean>
    val finalText: StateFlow<String>
    val partialText: StateFlow<String>
    val audioLevel: StateFlow<Float>
    val isAvailable: Boolean
    val isRecognizing: Boolean

    fun begin(command: ChatChannel): Boolean

    fun start(command: ChatChannel, fromTap: Boolean, hotwordPhrases: List<String>)

    fun cancel()

    fun stop()

    fun dispose()
}
