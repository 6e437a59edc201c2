/*
 * Implements ComposerCallbacks with values fixed at construction. The single listening flag sets
 * the initial listening state, a nonzero audio level and a caption text, while partial text always
 * starts empty.
 */
package com.bravitro.engine.client.render

import com.bravitro.engine.client.audio.ComposerCallbacks
import com.bravitro.engine.client.audio.RecognitionListener
import com.bravitro.engine.client.voice.ChatChannel
import kotlinx.coroutines.flow.MutableStateFlow

// A stand-in dictation backend for reviews: it exposes fixed listening state
// and ignores every control call.
internal class DictationListener(listening: Boolean) : ComposerCallbacks {
    override val isAvailable: Boolean = true

    override val activeState: MutableStateFlow<Boolean> = MutableStateFlow(listening)
    override val finalText: MutableStateFlow<String> = MutableStateFlow("")
    override val partialText: MutableStateFlow<String> = MutableStateFlow("")
    override val audioLevel: MutableStateFlow<Float> = MutableStateFlow(if (listening) 0.55f else 0f)
    val caption: MutableStateFlow<String> =
        MutableStateFlow(if (listening) "and at the top the rabbits are sledding with it" else "")

    override val isRecognizing: Boolean get() = activeState.value

    /**
     * Result and control calls are all no-ops, so the flows change only if a caller writes to them
     * directly through their MutableStateFlow types.
     */
    fun onResult(
        listener: RecognitionListener,
        isFinal: Boolean,
        languageTags: List<String>,
    ): Unit = Unit

    override fun begin(command: ChatChannel): Boolean = false

    override fun start(command: ChatChannel, fromTap: Boolean, hotwordPhrases: List<String>): Unit = Unit

    override fun cancel(): Unit = Unit

    override fun stop(): Unit = Unit

    override fun dispose(): Unit = Unit
}
