/*
 * Keeps the voice-input mode in settings and mirrors it in a state flow. The flow starts from the
 * stored name, and setMode updates both.
 */
package com.bravitro.engine.client.audio

import com.bravitro.engine.client.SettingsStore
import com.russhwolf.settings.Settings
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/** Holds the persisted voice-input mode; an unknown or missing value means LIVE. */
object ConnectionState {
  private val settings = SettingsStore("engine", Settings())

  /**
   * Compares the stored string with the enum names exactly; a missing or unmatched value yields
   * LIVE.
   */
  private val modeState =
    MutableStateFlow(
      VoiceInputMode.entries.firstOrNull { it.name == settings.getStringOrNull("settings_voice_input") }
        ?: VoiceInputMode.LIVE,
    )

  /** The persisted voice-input preference. */
  val mode: StateFlow<VoiceInputMode> = modeState.asStateFlow()

  fun setMode(inputMode: VoiceInputMode) {
    // The value is saved before the flow changes, so a collector reacting to the new mode finds it
    // already persisted.
    settings.putString("settings_voice_input", inputMode.name)
    modeState.value = inputMode
  }

  /** True when [live] is set and a current screen exists. */
  fun isLiveAllowed(live: Boolean): Boolean = live && ScreenController.current() != null
}
