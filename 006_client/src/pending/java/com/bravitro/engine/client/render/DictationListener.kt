/*
 * Implements ComposerCallbacks with values fixed at construction. The single listening flag sets
 * the initial listening state, a nonzero audio level and a caption text, while partial text always
 * starts empty.
 */
package com.bravitro.engine.client.render

import com.bravitro.engine.client.audio.ComposerCallbacks
import com.bravitro.engine.client.audio.RecognitionListener
import kotlinx.coroutines.flow.MutableStateFlow

// A stand-in dictation backend for reviews: it exposes fixed listening state
// and ignores every control call.
private class DictationListener(listening: Boolean) : ComposerCallbacks {
    override val isAvailable: Boolean = true

    override val isListening: MutableStateFlow<Boolean> = MutableStateFlow(listening)
    override val partialText: MutableStateFlow<String> = MutableStateFlow("")
    override val audioLevels: MutableStateFlow<Float> = MutableStateFlow(if (listening) 0.55f else 0f)
    override val caption: MutableStateFlow<String> =
        MutableStateFlow(if (listening) "and at the top the rabbits are sledding with it" else "")

    /**
     * Result and control calls are all no-ops, so the flows change only if a caller writes to them
     * directly through their MutableStateFlow types.
     */
    override fun onResult(
        listener: RecognitionListener,
        isFinal: Boolean,
        languageTags: List<String>,
    ): Unit = Unit

    override fun start(): Unit = Unit

    override fun stop(): Unit = Unit

    override fun release(): Unit = Unit
}
