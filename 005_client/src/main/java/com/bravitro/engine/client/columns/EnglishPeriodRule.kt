package com.bravitro.engine.client.columns

/** A final period that one counts and the other does not. */
object EnglishPeriodRule : Check {

    override val rule = LintRule.END_PERIOD

    override fun check(entry: TranslationEntry, language: Language): List<LintFinding> = buildList {
        // English itself and an entry with no reference variant are never checked.
        if (language.isEnglish || entry.referenceVariants.isEmpty()) return@buildList
        // Without any segment in some variant on either side there is nothing to compare.
        if (entry.valueVariants.none { ScriptSegmenter.segment(it).isNotEmpty() }) return@buildList
        if (entry.referenceVariants.none { ScriptSegmenter.segment(it).isNotEmpty() }) return@buildList
        // English's last variant decides whether English ends with a period.
        val english = endsWithSentencePeriod(entry.referenceVariants.last())
        val ends = entry.valueVariants.map { endsWithSentencePeriod(it) }
        if (!english && ends.any { it }) {
            add(entry.checkAt("ends with a period; English does not"))
        } else if (english && ends.any { !it }) {
            // a language whose catalog writes no end periods gets no finding for a missing one.
            if (language.quoteAnalyzer.preferEndPeriods) {
                add(entry.checkAt("no final period; English has one"))
            }
        }
    }

    // a trailing sentence period of any of the listed scripts; an ellipsis does not count.
    fun endsWithSentencePeriod(value: String): Boolean {
        val trimmed = value.trimEnd()
        // "Done." counts, "Wait..." does not, and trailing spaces are ignored first.
        return trimmed.isNotEmpty() && trimmed.last() in sentencePeriods && !trimmed.endsWith("..")
    }

    /**
     * Full-width, half-width, Devanagari danda and Urdu full stop count besides the Latin period.
     */
    private const val sentencePeriods = ".。．｡।۔"
}
