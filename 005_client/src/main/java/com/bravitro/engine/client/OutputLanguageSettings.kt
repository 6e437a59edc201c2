package com.bravitro.engine.client

import com.bravitro.engine.client.strings.LanguageSettings
import com.russhwolf.settings.Settings

/** Persisted key for the Settings → Output language picker value. */
public const val STORED_OUTPUT_LANGUAGE: String = "output_language"

/** Stored message-follow marker for the Output language picker. */
public const val MESSAGE_OUTPUT_LANGUAGE: String = "message"
/**
 * Stored beside the language string so that choosing the message marker persists an empty language
 * plus this flag, rather than the marker text itself.
 */
private const val STORED_OUTPUT_LANGUAGE_FOLLOWS_MESSAGE: String =
    "output_language.follows_message"

/**
 * Resolution convention:
 * - `null` or blank → the app's resolved language.
 * - `MESSAGE_OUTPUT_LANGUAGE` → null (Auto/"message"); the language is taken
 *   from the message.
 * - any other string → that language tag.
 */
public fun resolveOutputLanguage(settings: Settings): String? =
    resolveLanguage(getStoredLanguage(settings))

/**
 * Mapping for an explicitly supplied Output Language:
 * `MESSAGE_OUTPUT_LANGUAGE` maps to null (Auto/Message-detected), and
 * null or blank maps to the active app language.
 */
public fun resolveLanguage(rawLanguage: String?): String? = when {
    // Checked before the blank test, so the marker yields null and never falls through to the app
    // language.
    rawLanguage == MESSAGE_OUTPUT_LANGUAGE -> null
    // Covers both a missing value and the empty string written when the flag is cleared.
    rawLanguage.isNullOrBlank() -> defaultLanguage()
    else -> rawLanguage
}

/**
 * The active app locale language tag, taken from the engine-owned language
 * flow, or [getLanguageTag] when no language is loaded.
 */
public fun defaultLanguage(): String =
    LanguageSettings.languageFlow.value?.code ?: getLanguageTag()

/**
 * The raw persisted selection, an empty string when none was saved, or
 * [MESSAGE_OUTPUT_LANGUAGE] when the selection is blank and the follow-message
 * flag is set.
 */
public fun getStoredLanguage(settings: Settings): String {
    // A missing key and an empty value are treated the same from here on.
    val stored = settings.getStringOrNull(STORED_OUTPUT_LANGUAGE) ?: ""
    // The flag only wins when no concrete language is stored, so a non-blank stored tag always
    // takes precedence over a stale flag.
    return if (stored.isBlank() && settings.getBoolean(STORED_OUTPUT_LANGUAGE_FOLLOWS_MESSAGE, false)) {
        MESSAGE_OUTPUT_LANGUAGE
    } else {
        stored
    }
}

/**
 * Returns a concrete language override stored in settings, or null when the
 * user has not chosen one or has selected the message-follow sentinel.
 */
public fun getExplicitLanguage(settings: Settings): String? =
    getStoredLanguage(settings).takeIf { it.isNotBlank() && it != MESSAGE_OUTPUT_LANGUAGE }

/**
 * Updates the persisted selection.
 *
 * Selecting [MESSAGE_OUTPUT_LANGUAGE] stores an empty concrete language and
 * a separate follow-message flag.
 */
public fun setOutputLanguage(settings: Settings, language: String) {
    // Any other value, including blank, clears the flag, so a later blank read resolves to the app
    // language.
    val followsMessage = language == MESSAGE_OUTPUT_LANGUAGE
    // Both keys are written on every call so the string and flag never disagree.
    settings.putString(STORED_OUTPUT_LANGUAGE, if (followsMessage) "" else language)
    settings.putBoolean(STORED_OUTPUT_LANGUAGE_FOLLOWS_MESSAGE, followsMessage)
}
