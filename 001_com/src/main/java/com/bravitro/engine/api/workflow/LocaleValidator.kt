package com.bravitro.engine.api.workflow

// Wire-boundary constraints for locale values, so malformed values are rejected.

/**
 * BCP-47-ish language tag grammar. The leading field is alphabetic
 * (2-3 chars), optionally followed by a 4-letter script and then either a
 * 2-letter region or a 3-digit region. Signature, extension and
 * private-use subtags are not accepted.
 */
private val LANGUAGE_TAG =
    Regex("^[A-Za-z]{2,3}(-[A-Za-z]{4})?(-([A-Za-z]{2}|[0-9]{3}))?$")

/**
 * Caps tag length before the regex runs; "zh-Hant-TW" is 10 characters.
 */
const val MAX_TAG_LENGTH: Int = 16
const val MAX_NAME_LENGTH: Int = 40

/** Country codes are two letters of either case. */
fun isCountryCode(value: String): Boolean = value.matches(Regex("^[A-Za-z]{2}$"))

/**
 * Accepts "en", "en-US", "zh-Hant-TW" and "es-419", but not "en-US-x-foo".
 */
fun isValidLanguageTag(value: String): Boolean =
    value.length <= MAX_TAG_LENGTH && value.matches(LANGUAGE_TAG)

fun isValidTimeZone(value: String): Boolean {
    // Long inputs are rejected before any regex work.
    if (value.length > 64) return false
    if (value == "UTC" || value == "GMT" || value == "Z") return true
    // Offsets need two-digit hours and minutes, so "+05:30" passes and "+5:30" fails.
    if (value.matches(Regex("^[+-]\\d{2}:\\d{2}$"))) return true
    // Allows a bare area or up to two slash-separated parts, such as
    // "America/Argentina/Buenos_Aires".
    return value.matches(Regex("^[A-Za-z]+(/[A-Za-z0-9_+-]+){0,2}$"))
}
