package com.bravitro.engine.client

import com.bravitro.engine.client.strings.StringResolver
import com.bravitro.engine.client.strings.UiText
import com.bravitro.engine.client.strings.LanguageSettings
import kotlin.jvm.JvmField

/**
 * Translation-supported output languages plus display-name lookup.
 */
object LanguageCatalog {

    /**
     * Order here is the order shown; codes match case-insensitively, so "EN" finds English.
     */
    val languages: List<LanguageOption> = listOf(
        LanguageOption("en", "English"),
        LanguageOption("uk", "Українська"),
        LanguageOption("ru", "русский"),
        LanguageOption("es", "Español"),
        LanguageOption("fr", "Français"),
        LanguageOption("de", "Deutsch"),
        LanguageOption("pt", "Português"),
        LanguageOption("it", "Italiano"),
        LanguageOption("nl", "Nederlands"),
        LanguageOption("pl", "Polski"),
        LanguageOption("tr", "Türkçe"),
        LanguageOption("da", "Dansk"),
        LanguageOption("sv", "Svenska"),
        LanguageOption("th", "ไทย"),
        LanguageOption("ja", "日本語"),
        LanguageOption("ko", "한국어"),
        LanguageOption("zh", "中文"),
        LanguageOption("ar", "العربية"),
        LanguageOption("hi", "हिन्दी"),
    )

    /**
     * Pseudo-tag for "follow message language".
     */
    const val MESSAGE_KEY: String = "message"

    @JvmField
    var revision: Int = 0

    /**
     * Human-readable label for [key]. Branches three ways:
     *  - MESSAGE_KEY → the follow-message label (translated)
     *  - any other non-blank key → native language name (raw tag for unknowns)
     *  - blank key → the App Language label with the resolved language name when an app
     *    language is set, otherwise the localized device-default string with that name.
     */
    fun resolveLabel(key: String, strings: StringResolver): String = when {
        // Checked first, since MESSAGE_KEY is non-blank and the next branch would otherwise show
        // the raw "message" tag.
        key == MESSAGE_KEY -> strings[UiText.OUTPUT_LANGUAGE_FOLLOW_MESSAGE]
        key.isNotBlank() -> displayNameFor(key)
        // A non-null app language means the label reads as the App Language setting, followed by
        // the resolved name in parentheses.
        LanguageSettings.languageFlow.value != null -> {
            // An unknown default tag shows as the raw tag.
            val resolved = displayNameFor(defaultLanguage())
            strings[UiText.SETTINGS_APP_LANGUAGE] + " ($resolved)"
        }
        else -> strings[UiText.LANGUAGE_DEVICE_DEFAULT, displayNameFor(defaultLanguage())]
    }

    /** Native-language display name for [tag], falling back to the raw tag for unknowns. */
    fun displayNameFor(tag: String): String =
        languages.firstOrNull { it.tag.equals(tag, ignoreCase = true) }?.endonym ?: tag

    /**
     * Returns [languages], with an entry for [tag] appended when it isn't among them.
     */
    fun ensureLanguage(tag: String): List<LanguageOption> =
        if (languages.any { it.tag.equals(tag, ignoreCase = true) }) {
            // Returns the shared list itself when the tag is already present.
            languages
        } else {
            // An unknown tag gets an entry named by its own code, for example "eo" shows as "eo";
            // blank tags are appended as well.
            languages + LanguageOption(tag = tag, endonym = tag)
        }
}
