/*
 * Supplies the desktop JVM values for the platform flags and a localized short-time formatter.
 */
package com.bravitro.engine.client.platform

import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle
import java.util.Locale

/** Both flags are constant on desktop JVM. */
val isEnabled: Boolean
    get() = true

val isDisabled: Boolean
    get() = false

/**
 * Formats [epochMillis] as a short local time in the system time zone,
 * using the locale of [languageTag].
 */
fun formatLocalTime(epochMillis: Long, languageTag: String): String? {
    val locale = Locale.forLanguageTag(languageTag)
    // Fold in the JVM default country when the tag is region-less.
    val defaultCountry = Locale.getDefault().country
    // A tag without a region borrows the JVM default country; for example, "de" on a JVM whose
    // default is en_US formats with de-US.
    val effectiveLocale = if (locale.country.isEmpty() && defaultCountry.isNotEmpty()) {
        Locale.Builder()
            .setLocale(locale)
            .setRegion(defaultCountry)
            .build()
    } else {
        locale
    }
    val formatter = DateTimeFormatter.ofLocalizedTime(FormatStyle.SHORT).withLocale(effectiveLocale)
    // The time zone always comes from the JVM default, not from the locale, and the result is
    // never null here.
    return formatter.format(Instant.ofEpochMilli(epochMillis).atZone(ZoneId.systemDefault()))
}
