package com.bravitro.engine.client.strings

import com.bravitro.engine.api.i18n.Language

public class OverridableStringCatalog(
    override val language: Language = defaultLanguage,
    private val baseStrings: Map<UiText, String> = mapOf<UiText, String>(),
    // A key the language's catalogue lacks (every key for a language without one: Russian, Arabic ...) reads the English,
    // as its UiString-only keys do.
    private val overrides: Map<UiText, String> = overridesFor(Language.ENGLISH) + overridesFor(language)
) : StringResolver {
    /**
     * Base strings win over overrides, and a key missing from both throws IllegalStateException.
     */
    public override fun getValue(key: UiText): String =
        baseStrings[key] ?: overrides[key]
            ?: error("StringCatalog: no value for key $key (neither base nor overrides)")
}
