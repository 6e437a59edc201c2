/*
 * Reads language and country settings from the JVM default locale, falling back when a lookup
 * comes back empty.
 */
package com.bravitro.engine.client

import java.text.Collator
import java.util.Locale

fun getLanguage2(): String {
    return Locale.getDefault().language.lowercase(Locale.ROOT).ifBlank { "en" }
}

fun getLanguageTag(): String {
    // "und" is the tag of an undetermined locale
    return Locale.getDefault().toLanguageTag().takeIf { it.isNotBlank() && it != "und" } ?: "en"
}

fun getCountryCode(): String? {
    // Yields null, not an empty string, when no region is set.
    return Locale.getDefault().country.uppercase(Locale.ROOT).ifBlank { null }
}

fun getIsoCountries(): List<String> {
    return Locale.getISOCountries().toList()
}

fun getCountryName(region: String, languageTag: String): String {
    return runCatching {
        // Locale.Builder throws on a malformed region; runCatching then falls back to the region
        // code itself.
        Locale.Builder().setRegion(region).build().getDisplayCountry(Locale.forLanguageTag(languageTag))
    }.getOrNull()?.takeIf { it.isNotBlank() } ?: region
}

fun getDefaultLanguages(): List<String> {
    return listOf(getLanguage2())
}

fun getComparator(languageTag: String): Comparator<String> {
    // Ordering follows the language's collation rules rather than raw code points.
    val collator = Collator.getInstance(Locale.forLanguageTag(languageTag))
    return Comparator { left, right ->
        collator.compare(left, right)
    }
}
