package com.bravitro.engine.client.strings

import com.bravitro.engine.api.i18n.Language
import com.russhwolf.settings.Settings
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/** The app language the user picked; null follows the platform's ([defaultLanguage]). */
object LanguageSettings {
    private val selected = MutableStateFlow<Language?>(null)

    val languageFlow: StateFlow<Language?> = selected

    val language: Language get() = selected.value ?: defaultLanguage

    fun setLanguage(language: Language?) {
        selected.value = language
    }

    /** Keeps [tag] under the key the settings screen reads ("settings_ui_language"); blank follows the platform. */
    fun saveLanguage(settings: Settings, tag: String) {
        settings.putString("settings_ui_language", tag)
        setLanguage(tag.takeIf { it.isNotBlank() }?.let(Language::fromLocaleTag))
    }

    /** Applies the language [saveLanguage] kept in [settings] (the next start); none kept follows the platform. */
    fun loadLanguage(settings: Settings) {
        setLanguage(settings.getStringOrNull("settings_ui_language")?.takeIf { it.isNotBlank() }?.let(Language::fromLocaleTag))
    }
}
