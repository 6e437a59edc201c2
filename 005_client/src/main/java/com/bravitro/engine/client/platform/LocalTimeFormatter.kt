package com.bravitro.engine.client.platform

import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle
import java.util.Locale

fun isEnabled() = true
fun isDisabled() = false

/**
 * Formats [epochMillis] as a short localized time of day (e.g. "14:05" or "2:05 PM") in the
 * system time zone. The language comes from [languageTag]; when that tag carries no region, the
 * region of `Locale.getDefault()` is used, so the 24-hour vs 12-hour preference follows the device.
 */
fun formatShortTime(epochMillis: Long, languageTag: String): String? {
    val forcedLanguage = Locale.forLanguageTag(languageTag)
    val systemDefault = Locale.getDefault()
    // A tag that already names a region, or a device with no region, leaves the forced locale as
    // is. "en" on a device set to en-GB becomes en-GB, giving 24-hour time.
    val locale = if (forcedLanguage.country.isEmpty() && systemDefault.country.isNotEmpty()) {
        Locale.Builder().setLocale(forcedLanguage).setRegion(systemDefault.country).build()
    } else {
        forcedLanguage
    }
    return DateTimeFormatter.ofLocalizedTime(FormatStyle.SHORT)
        .withLocale(locale)
        .format(Instant.ofEpochMilli(epochMillis).atZone(ZoneId.systemDefault()))
}
