/*
 * Fallback dictation that reports inactive, unavailable, empty text and zero level through fixed
 * flows, and fails every start.
 */
package com.bravitro.engine.client.audio

import com.bravitro.engine.client.strings.DefaultStrings
import com.bravitro.engine.client.strings.UiString
import com.bravitro.engine.client.voice.ChatChannel
import com.bravitro.engine.client.voice.ComposerCommands
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/** Dictation used when no microphone session exists: every start fails with the unavailable notice. */
object UnavailableDictation : ComposerCommands {
  override val isRecognizing = false
  override val isAvailable = false
  override val activeState: StateFlow<Boolean> = MutableStateFlow(false)
  override val finalText: StateFlow<String> = MutableStateFlow("")
  override val partialText: StateFlow<String> = MutableStateFlow("")
  override val audioLevel: StateFlow<Float> = MutableStateFlow(0f)

  override fun begin(command: ChatChannel): Boolean {
    start(command, false, emptyList())
    return false
  }

  override fun start(
    command: ChatChannel,
    fromTap: Boolean,
    hotwordPhrases: List<String>,
  ) {
    // Fails at once on the caller's thread with the VOICE_UNAVAILABLE text; fromTap and phrases
    // are ignored.
    command.showError(DefaultStrings.text(UiString.VOICE_UNAVAILABLE))
  }

  /**
   * Nothing is ever started, so cancel, stop and dispose have nothing to act on.
   */
  override fun cancel() {}

  override fun stop() {}

  override fun dispose() {}
}
