package com.bravitro.engine.api.speech

import com.bravitro.engine.api.i18n.Language

/**
 * The mapping from the UI's language codes to Azure Speech locale strings
 * (`"<lang>-<REGION>"`, e.g. `"zh-CN"`). [normalizeLanguage] also provides the language
 * normalization (including the `iw`→`he`/`in`→`id`/`no`→`nb` aliases and
 * underscore/region stripping).
 */
object LocaleMapper {
    /**
     * The language subtags the engine maps to Azure Speech locales, each resolved to a
     * specific region.
     */
    val LANGUAGE_TO_LOCALE: Map<String, String> = mapOf(
        "en" to "en-US", "ru" to "ru-RU", "uk" to "uk-UA", "de" to "de-DE", "fr" to "fr-FR",
        "es" to "es-ES", "pt" to "pt-BR", "it" to "it-IT", "nl" to "nl-NL", "pl" to "pl-PL",
        "tr" to "tr-TR", "ja" to "ja-JP", "ko" to "ko-KR", "zh" to "zh-CN", "ar" to "ar-SA",
        "da" to "da-DK", "sv" to "sv-SE", "th" to "th-TH", "hi" to "hi-IN", "cs" to "cs-CZ",
        "ro" to "ro-RO", "hu" to "hu-HU", "el" to "el-GR", "fi" to "fi-FI", "nb" to "nb-NO",
        "he" to "he-IL", "ka" to "ka-GE", "kk" to "kk-KZ",
        "bg" to "bg-BG", "sk" to "sk-SK", "sl" to "sl-SI", "hr" to "hr-HR", "sr" to "sr-RS",
        "lt" to "lt-LT", "lv" to "lv-LV", "et" to "et-EE", "vi" to "vi-VN", "id" to "id-ID",
        "ms" to "ms-MY", "fa" to "fa-IR", "az" to "az-AZ",
    )

    /**
     * Legacy/deprecated subtags mapped to their modern code (`iw`→`he`, `in`→`id`, `no`→`nb`,
     * `ji`→`yi` (Yiddish; no supported locale)).
     */
    private val LOCALE_ALIASES: Map<String, String> = mapOf(
        "iw" to "he", "in" to "id", "no" to "nb", "ji" to "yi",
    )

    /** Locales backing the supported UI language set, in [Language] order. Fails if a UI language has no locale. */
    val SUPPORTED_LOCALES: List<String> =
        Language.entries.map { language ->
            LANGUAGE_TO_LOCALE[language.code]
                ?: error("UI language '${language.code}' has no Azure Speech locale")
        }

    /**
     * PART_COUNT is not used by any code in this object.
     */
    const val PART_COUNT = 4

    /**
     * Normalize any language input to its bare lowercase subtag: case-insensitive, region- and
     * subtag-stripped via the `-`/`_` delimiters, and mapping legacy aliases (`iw`→`he`) to
     * the modern code.
     */
    fun normalizeLanguage(language: String): String {
        // "zh_Hant-TW" and "ZH-cn" both reduce to "zh"; "" stays "" and, unless aliased, finds no
        // locale.
        val primary = language.substringBefore('-').substringBefore('_').lowercase()
        // Alias lookup happens after lowercasing, so "IW" maps to "he"; "ji" maps to "yi", which
        // has no entry in LANGUAGE_TO_LOCALE.
        return LOCALE_ALIASES[primary] ?: primary
    }

    /** The Azure Speech locale for [language] (any case/region/alias of a supported two-letter code), or `null` for unsupported input. */
    fun localeForLanguage(language: String): String? = LANGUAGE_TO_LOCALE[normalizeLanguage(language)]
}
