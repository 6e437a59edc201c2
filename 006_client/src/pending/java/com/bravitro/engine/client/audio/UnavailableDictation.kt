/*
 * Fallback dictation that reports inactive, unavailable, empty text and zero level through fixed
 * flows, and fails every start.
 */
package com.bravitro.engine.client.audio

import com.bravitro.engine.client.strings.DefaultStrings
import com.bravitro.engine.client.strings.UiString
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/** Dictation used when no microphone session exists: every start fails with the unavailable notice. */
object UnavailableDictation : ComposerCallbacks {
  override val isActive = false
  override val availableFlow: StateFlow<Boolean> = MutableStateFlow(false)
  override val textFlow: StateFlow<String> = MutableStateFlow("")
  override val levelFlow: StateFlow<Float> = MutableStateFlow(0f)

  override fun start(
    listener: RecognitionListener,
    live: Boolean,
    phrases: List<String>,
  ) {
    // Fails at once on the caller's thread with the VOICE_UNAVAILABLE text; live and phrases are
    // ignored.
    listener.fail(DefaultStrings.text(UiString.VOICE_UNAVAILABLE))
  }

  /**
   * Nothing is ever started, so pause, resume and release have nothing to act on.
   */
  override fun pause() {}

  override fun resume() {}

  override fun release() {}
}
