package com.bravitro.engine.client.render

import com.bravitro.engine.api.i18n.Language
import com.bravitro.engine.client.render.storeshots.PngWriter
import com.bravitro.engine.client.render.storeshots.WrappedText
import com.bravitro.engine.client.columns.ScriptSegmenter
import com.bravitro.engine.client.columns.Side
import com.bravitro.engine.client.columns.TranslationEntry
import com.bravitro.engine.client.columns.WordFrequencyIndex
import com.bravitro.engine.client.strings.overridesFor

/**
 * String quality checks: heuristics for translation review, run over the visible text
 * of rendered screens.
 */
internal class StringLinter(language: Language) {

    private val baseLabels = overridesFor(Language.ENGLISH)
    private val labels = overridesFor(language)
    private val labelSet = labels.values.mapTo(HashSet()) { it.trim() }

    /** Keys grouped by their trimmed English text, to spot strings left untranslated. */
    private val keysByText = baseLabels.entries.groupBy({ it.value.trim() }, { it.key })

    /** The shipping labels are their own corpus. */
    private val lookup = WordFrequencyIndex(labels.map { (key, text) ->
        TranslationEntry(Side.CLIENT, key.name, baseLabels[key], text)
    })

    /**
     * Latin-only checks run only for non-English languages whose rendering scripts exclude Latin;
     * languages written in Latin script would flag every line.
     */
    private val checkLatinOnly =
        language != Language.ENGLISH && Character.UnicodeScript.LATIN !in PngWriter.scriptsOf(language)
    private val isLocalized = language != Language.ENGLISH

    /**
     * All of a screen's flags, one line of text each, without duplicates. Each flag notes
     * whether the shipping labels contain the string.
     */
    fun findIssues(lines: List<WrappedText>, target: StringsScreenSpec): List<CatalogEntry> =
        lines.flatMap { line ->
            val text = line.text.trim()
            // Newlines become spaces so each flag stays on one line, and at most 70 characters are
            // quoted; curly quotes wrap the cut text.
            val quoted = "“${text.replace('\n', ' ').take(MAX_QUOTE_LENGTH)}”"
            val cutShort = "cut short: $quoted".takeIf { line.cut }
            val burstButton = "button label on ${line.lines} lines: $quoted"
                .takeIf { line.onButton && line.lines > 1 }
            val wordBroken = "word broken across lines: ${line.brokenWords.joinToString()} in $quoted"
                .takeIf { line.brokenWords.isNotEmpty() }
            // Name the keys whose English text shows up where no translation of them does.
            val englishLeft = keysByText[text]
                ?.takeIf { isLocalized && it.none { key -> labels[key]?.trim() == text } }
                ?.joinToString { key -> key.name }
                ?.let { "English left: $quoted ($it)" }
            val scripts = ScriptSegmenter.segment(text)
            val allLatin = scripts.filter { it.scripts == setOf(Character.UnicodeScript.LATIN) }
            val onlyLatin = "Latin only: $quoted".takeIf {
                checkLatinOnly && target.device == TextScope.INTERFACE &&
                    allLatin.isNotEmpty() &&
                    // All-caps runs and words the shipping labels already use don't count.
                    allLatin.any { !it.isAllCaps && !lookup.isFrequentWord(it) } &&
                    ScriptSegmenter.segment(text).size == allLatin.size
            }
            // Flags of one line keep this fixed order before the stable sort; distinctBy keeps
            // only the first flag with a given description across all lines.
            listOfNotNull(cutShort, burstButton, wordBroken, englishLeft, onlyLatin)
                .map { CatalogEntry(it, text in labelSet) }
        }.distinctBy { it.what }.sortedWith(FlagComparator())

    /** Catalog-confirmed flags at the top, the rest below. */
    private class FlagComparator : Comparator<CatalogEntry> {
        // Arguments are swapped so entries whose catalogValue is true sort before false ones;
        // sortedWith is stable, so equal flags keep their line order.
        override fun compare(a: CatalogEntry, b: CatalogEntry) =
            compareValues(b.catalogValue, a.catalogValue)
    }

    private companion object {
        const val MAX_QUOTE_LENGTH = 70
    }
}
