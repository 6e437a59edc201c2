/*
 * Reports straight quotes and straight apostrophes in a value when the language's quote analyzer
 * sets the matching flag, as at most one finding per entry.
 */
package com.bravitro.engine.client.columns

internal object StraightQuotesCheck : Check {
    override val rule = LintRule.STRAIGHT_QUOTES

    override fun check(entry: TranslationEntry, language: Language): List<LintFinding> {
        val problems = mutableListOf<String>()
        if (language.quoteAnalyzer.preferDoubleQuotes && QuoteAnalyzer.countAmbiguousQuotes(entry.value) > 0) {
            problems.add("straight quotation mark")
        }
        if (language.quoteAnalyzer.preferApostrophes && QuoteAnalyzer.APOSTROPHE.containsMatchIn(entry.value)) {
            problems.add("straight apostrophe")
        }
        // When both problems occur they share one message, "straight quotation mark; straight
        // apostrophe".
        return if (problems.isEmpty()) emptyList() else listOf(checkAt(entry, problems.joinToString("; ")))
    }
}
