/*
 * Picks the Azure locales a voice session listens for and the values that recur across phrases.
 * Both functions keep no state and compare values only after LocaleMapper.normalizeLanguage has reduced
 * them.
 */
package com.bravitro.engine.client.audio

import co.touchlab.kermit.Logger
import com.bravitro.engine.api.speech.LocaleMapper
import com.bravitro.engine.client.platform.describeValue

/** Selection of the locales to listen for and of the values repeated across phrases. */
internal object LocaleResolver {
    /**
     * Thresholds for selectTopPhrases: minimum trimmed length, minimum repeat count, result cap
     * and how many distinct phrases are examined.
     */
    private const val MIN_LENGTH = 12
    private const val MIN_COUNT = 2
    private const val MAX_PHRASES = 3
    private const val MAX_DISTINCT = 20

    /**
     * Azure locales to listen for: [primary], then [languages], [current] and [extra], reduced to
     * their primary language, de-duplicated, mapped to Azure locales and, when [ranges] is given,
     * limited to the locales in it. At most [limit] are returned; English when none remain.
     */
    fun resolveLocales(
        primary: String,
        languages: List<String>,
        current: String?,
        extra: List<String>,
        limit: Int,
        ranges: Collection<String>? = null,
    ): List<String> {
        // Candidates reduced to their primary language, blanks and repeats dropped.
        val candidates =
            (listOf(primary) + languages + listOfNotNull(current) + extra)
                .map { LocaleMapper.normalizeLanguage(it) }
                .filter { it.isNotBlank() }
                .distinct()

        // Languages without an Azure locale, or with one outside [ranges], are logged and skipped.
        val unmapped = candidates.filter { LocaleMapper.localeForLanguage(it).let { l -> l == null || (ranges != null && l !in ranges) } }
        // All skipped languages are logged together in one warning; nothing is logged when every
        // candidate maps.
        if (unmapped.isNotEmpty()) {
            Logger.withTag("Voice").w("[VOICE] no Azure locale for languages=$unmapped; not listened for")
        }
        // Order follows the candidates, so primary comes first; with limit 2 and mapped candidates
        // en, fr, de only the en and fr locales are kept. The English fallback does not consult
        // ranges and is empty only if English has no mapping.
        val resolved = candidates.mapNotNull { LocaleMapper.localeForLanguage(it)?.takeIf { l -> ranges == null || l in ranges } }
        // Falls back to English when nothing maps.
        return resolved.take(limit).ifEmpty { listOfNotNull(LocaleMapper.localeForLanguage("en")) }
    }

    /**
     * Trims [phrases], keeps those of at least [MIN_LENGTH] characters, passes the first
     * [MAX_DISTINCT] distinct ones through [PlaceholderText.describeValue] and
     * [LocaleMapper.normalizeLanguage], and returns the values occurring at least [MIN_COUNT] times, most
     * frequent first, earlier first occurrence breaking ties, at most [MAX_PHRASES].
     */
    fun selectTopPhrases(phrases: List<String>): List<String> {
        // Distinct runs before scoring, so an identical phrase repeated counts once; repeats come
        // from different phrases yielding the same value.
        val scored =
            phrases
                .asSequence()
                .map(String::trim)
                .filter { it.length >= MIN_LENGTH }
                .distinct()
                .take(MAX_DISTINCT)
                .mapNotNull { describeValue(it, 0.5) }
                .map(LocaleMapper::normalizeLanguage)
                .filter { it.isNotBlank() }
                .toList()
        // Index of each value's first occurrence, used to break ties in the sort.
        val firstSeen = scored.distinct().associateWith { scored.indexOf(it) }
        // Example: scored fr, de, fr, de, es counts fr 2, de 2, es 1; es is dropped and fr
        // precedes de because it appeared first.
        return scored
            .groupingBy { it }
            .eachCount()
            .entries
            .filter { it.value >= MIN_COUNT }
            .sortedWith(compareByDescending<Map.Entry<String, Int>> { it.value }.thenBy { firstSeen.getValue(it.key) })
            .map { it.key }
            .take(MAX_PHRASES)
    }
}
