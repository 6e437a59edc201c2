package com.bravitro.engine.client

import com.bravitro.engine.api.workflow.isCountryCode
import kotlinx.datetime.TimeZone

/** The first usable country code: [simCountryIso], else the platform's own. */
fun findCountryCode(simCountryIso: String?): String? =
    sequenceOf(simCountryIso, getCountryCode())
        .mapNotNull(::normalizeCode)
        .firstOrNull()

/** System timezone as an IANA id. */
fun currentTimeZoneId(): String = TimeZone.currentSystemDefault().id

/** All selectable countries, named in [languageTag], sorted by name. */
fun countryOptions(languageTag: String): List<CountryOption> {
    // Sorting uses collation for the chosen language rather than plain string order, so accented
    // names sort where readers of that language expect them.
    val collator = getComparator(languageTag)
    return getIsoCountries()
        .map { CountryOption(it, getCountryName(it, languageTag)) }
        .sortedWith { a, b -> collator.compare(a.name, b.name) }
}

/** Trimmed and uppercased, or null when empty or not a valid country code. */
private fun normalizeCode(raw: String?): String? {
    // A null or blank input yields null, which lets findCountryCode fall through to the platform
    // code. For example, " br " becomes "BR".
    val code = raw?.trim()?.uppercase() ?: return null
    return code.takeIf { it.isNotEmpty() && isCountryCode(it) }
}
