/*
 * Builds the composer's dictation callbacks. A microphone check chooses between a live
 * CommandBarState and the UnavailableDictation fallback. When a config store is given, that choice
 * is wrapped in VoiceDictation together with a LiveSession builder. Both paths get their locales
 * from resolveLocales, which combines the app's settings locale, the token, the system locale and
 * the candidate phrases.
 */
package com.bravitro.engine.client.audio

import com.bravitro.engine.api.speech.LocaleMapper
import com.bravitro.engine.client.AppInfo
import com.bravitro.engine.client.strings.AppSettings
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/** Partial recognition text; nothing updates it, so it always stays empty. */
val partialText: StateFlow<String> = MutableStateFlow("")

/**
 * Builds the composer's dictation: live dictation when a microphone session can be
 * created, [UnavailableDictation] otherwise. With a [store], the result is wrapped in
 * [VoiceDictation], which reads [mode] and is given a factory for live sessions.
 */
fun createDictation(
  transcribe: suspend (ByteArray, String, String, List<String>, List<String>) -> String?,
  store: ClientConfigStore? = null,
  prepare: suspend () -> Unit = {},
  token: () -> String? = { null },
  phrases: () -> List<String> = { emptyList<String>() },
  mode: () -> VoiceInputMode = { ConnectionState.mode.value },
): ComposerCallbacks {
  // createService returns null when no microphone line is supported, and that null selects the
  // fallback.
  val service = createService()
  val live: ComposerCallbacks =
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
  // Without a store, no VoiceDictation is built, so mode and the LiveSession builder are never
  // used.
  if (store == null) return live
  return VoiceDictation(
    live = live,
    mode = mode,
    liveSession = { pace ->
      LiveSession(
        pace,
        store,
        { LocaleResolver.selectTopPhrases(phrases()) },
        { locales, count -> resolveLocales(token, locales, count, null) },
      )
    },
  )
}

/** Locales for the composer's live dictation, checked against the supported speech locales. */
private fun loadPhrases(phrases: () -> List<String>, token: () -> String?): List<String> {
  // Asks for up to 4 locales checked against the supported list, whereas LiveSession passes its
  // own count and null in place of that list.
  return resolveLocales(
    token,
    LocaleResolver.selectTopPhrases(phrases()),
    4,
    LocaleMapper.supportedLocales(),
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
  return LocaleResolver.resolve(
    AppSettings.current().locale(),
    locales,
    token(),
    AppInfo.systemLocale(),
    count,
    supported,
  )
}
