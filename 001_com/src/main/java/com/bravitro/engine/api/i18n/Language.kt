package com.bravitro.engine.api.i18n

/**
 * Supported languages. The [code] is the BCP-47 primary subtag.
 *
 * Each language attaches a [PluralRule] that maps a count to its CLDR plural category.
 * Languages without plural distinctions carry [PluralRule.NONE].
 */
enum class Language(val code: String, val pluralRule: PluralRule) {
    ENGLISH("en", PluralRule.ONE_OTHER),
    RUSSIAN("ru", PluralRule.EAST_SLAVIC),
    UKRAINIAN("uk", PluralRule.EAST_SLAVIC),
    GERMAN("de", PluralRule.ONE_OTHER),
    FRENCH("fr", PluralRule.ZERO_ONE_ONE),
    SPANISH("es", PluralRule.ONE_OTHER),
    PORTUGUESE("pt", PluralRule.ZERO_ONE_ONE),
    ITALIAN("it", PluralRule.ONE_OTHER),
    DUTCH("nl", PluralRule.ONE_OTHER),
    POLISH("pl", PluralRule.POLISH),
    TURKISH("tr", PluralRule.ONE_OTHER),
    JAPANESE("ja", PluralRule.NONE),
    KOREAN("ko", PluralRule.NONE),
    CHINESE("zh", PluralRule.NONE),
    ARABIC("ar", PluralRule.ARABIC),
    ;

    companion object {
        /**
         * Region subtags whose `zh` is traditional script.
         */
        private val traditionalRegions = setOf("tw", "hk", "mo")

        /**
         * Bare language-subtag match on [code], falling back to ENGLISH. Chinese inputs
         * resolve to CHINESE unconditionally — region-aware simplified/traditional dispatch
         * is in [fromLocaleTag].
         */
        fun fromCode(code: String?): Language {
            // Null or empty input gives an empty subtag and therefore ENGLISH; "pt_BR" and "pt-BR"
            // both give "pt".
            val baseSubtag = (code ?: "")
                .substringBefore('-')
                .substringBefore('_')
                .lowercase()
            // Codes are unique, so at most one entry matches.
            return entries.firstOrNull { it.code == baseSubtag } ?: ENGLISH
        }

        /**
         * Full BCP-47 tag. Dispatches `zh` (and `zh-Hans`) to CHINESE and traditional
         * (`Hant`, TW/HK/MO) `zh` to ENGLISH.
         */
        fun fromLocaleTag(tag: String?): Language {
            // split always returns at least one element, so first() never throws; a null tag gives
            // [""].
            val parts = (tag ?: "").split('-', '_').map { it.lowercase() }
            // A script subtag decides before any region, so zh-Hans-TW → CHINESE and zh-Hant-CN →
            // ENGLISH.
            val isTraditionalChinese = parts.first() == CHINESE.code && run {
                when {
                    "hant" in parts -> true
                    "hans" in parts -> false
                    else -> parts.drop(1).any { it in traditionalRegions }
                }
            }
            return if (isTraditionalChinese) {
                ENGLISH
            } else {
                // The full tag is passed on because fromCode strips it to the base subtag itself.
                fromCode(tag)
            }
        }
    }
}
