package com.bravitro.engine.client.screens

import androidx.compose.runtime.MutableState

import com.bravitro.engine.client.audio.SpeechController
import com.bravitro.engine.client.voice.ComposerCommands

/**
 * Dictation inputs handed to the screens: the composer callbacks host, the composer
 * text, and the dismiss, error and message callbacks.
 */
class DictationState(
    /** The composer callbacks host. */
    val host: ComposerCommands,
    /** The id of the field dictating (DictationField), null while none is. */
    val text: MutableState<String?>,
    /** Dismisses the dictation UI. */
    val onDismiss: () -> Unit,
    /** Reports an error with its cause and an optional retry action. */
    val onError: (message: String, cause: Throwable?, onRetry: (() -> Unit)?) -> Unit,
    /** Shows an informational message. */
    val onMessage: (String) -> Unit,
    /** Readies the screen for a dictation (DictationField calls it before one starts). */
    val onStart: () -> Unit = {},
    /** The language a dictation recognises first; null: those of the voice settings. */
    val languageTag: String? = null,
) {
    /** The dictation's controls and state as DictationField drives them. */
    val callbacks: SpeechController = SpeechController(host)
}
