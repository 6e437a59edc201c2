/*
 * Builds the composer's dictation callbacks. A microphone check chooses between a recorded
 * CommandBarState and the UnavailableDictation fallback. When a token source is given, that choice
 * is wrapped in DictationController together with a live session builder. Both paths get their locales
 * from resolveLocales, which combines the app's settings locale, the token, the system locale and
 * the candidate phrases.
 */
package com.bravitro.engine.client.audio

import com.bravitro.engine.api.speech.LocaleMapper
import com.bravitro.engine.client.getDefaultLanguages
import com.bravitro.engine.client.strings.LanguageSettings
import com.bravitro.engine.client.voice.AudioCapture3
import com.bravitro.engine.client.voice.ComposerCommands
import com.bravitro.engine.client.voice.DictationController
import com.bravitro.engine.client.voice.LiveDictationCapture
import com.bravitro.engine.client.voice.VoiceInput
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/** Partial recognition text; nothing updates it, so it always stays empty. */
val partialText: StateFlow<String> = MutableStateFlow("")

/**
 * Builds the composer's dictation: recorded dictation when a microphone session can be
 * created, [UnavailableDictation] otherwise. With a [store] (the speech token source), the result
 * is wrapped in [DictationController], which reads [mode] and is given a factory for live sessions.
 */
fun createDictation(
  transcribe: suspend (ByteArray, String, String, List<String>, List<String>) -> String?,
  store: AudioCapture3? = null,
  prepare: suspend () -> Unit = {},
  token: () -> String? = { null },
  phrases: () -> List<String> = { emptyList<String>() },
  mode: () -> VoiceInputMode = { ConnectionState.mode.value },
): ComposerCommands {
  // createService returns null when no microphone line is supported, and that null selects the
  // fallback.
  val service = createService()
  val live: ComposerCommands =
    if (service != null) {
      CommandBarState(
        service,
        transcribe,
        prepare,
        locales = { loadPhrases(phrases, token) },
      )
    } else {
      UnavailableDictation
    }
  // Without a store, no DictationController is built, so mode and the live session builder are
  // never used.
  if (store == null) return live
  return DictationController(live, mode) { pace ->
    VoiceInput(pace, store) {
      resolveLocales(token, LocaleResolver.selectTopPhrases(phrases()), LiveDictationCapture.MAX_LANGUAGES, null)
    }
  }
}

/** Locales for the composer's live dictation, checked against the supported speech locales. */
private fun loadPhrases(phrases: () -> List<String>, token: () -> String?): List<String> {
  // Asks for up to 4 locales checked against the supported list, whereas the live session passes
  // its own count and null in place of that list.
  return resolveLocales(
    token,
    LocaleResolver.selectTopPhrases(phrases()),
    4,
    LocaleMapper.SUPPORTED_LOCALES,
  )
}

/**
 * Both paths call this; token() and the current settings are read on every call, so a changed
 * token or locale setting is picked up the next time locales are resolved.
 */
private fun resolveLocales(
  token: () -> String?,
  locales: List<String>,
  count: Int,
  supported: Collection<String>?,
): List<String> {
  return LocaleResolver.resolveLocales(
    LanguageSettings.language.code,
    locales,
    token(),
    getDefaultLanguages(),
    count,
    supported,
  )
}
