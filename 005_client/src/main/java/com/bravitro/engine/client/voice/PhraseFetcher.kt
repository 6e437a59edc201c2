/*
 * Wraps a recognizer session in a ConversationController and hands it a callback that resolves up
 * to count locale candidates with LocaleResolver.
 */
package com.bravitro.engine.client.voice

import com.bravitro.engine.client.audio.LocaleResolver
import com.bravitro.engine.client.getDefaultLanguages
import com.bravitro.engine.client.platform.describeValue
import com.bravitro.engine.client.strings.LanguageSettings
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Creates the recognizer on the default dispatcher and wraps it in a controller.
 * Returns null when no recognizer is available.
 */
suspend fun fetchPhrases(recognizer: AudioCapture3, phraseProvider: () -> String? = ::latestPhrase): ConversationController? {
    val recognition = withContext(Dispatchers.Default) {
        createRecognizer()
    }

    return recognition?.let {
        ConversationController(it, recognizer) { count -> fetchCandidates(phraseProvider, count) }
    }
}

/**
 * The count passed by the controller becomes the limit, and the explicit languages list is always
 * empty.
 */
private fun fetchCandidates(phraseProvider: () -> String?, count: Int): List<String> = LocaleResolver.resolveLocales(
    primary = LanguageSettings.language.code,
    languages = emptyList(),
    current = phraseProvider()?.let { describeValue(it, 0.5) },
    extra = getDefaultLanguages(),
    limit = count,
)

/**
 * The default provider yields null, so the current argument is null unless a caller supplies
 * another provider.
 */
private fun latestPhrase(): String? = null
