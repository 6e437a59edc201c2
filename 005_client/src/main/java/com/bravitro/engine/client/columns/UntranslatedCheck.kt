/*
 * Flags a non-English value that equals its English reference after trimming, unless every word of
 * its variants is all caps or frequent in the language.
 */
package com.bravitro.engine.client.columns

internal object UntranslatedCheck : Check {
    override val rule = LintRule.SAME_AS_ENGLISH

    override fun check(entry: TranslationEntry, language: Language): List<LintFinding> {
        val reference = entry.reference ?: return emptyList()
        if (language.isEnglish || entry.value.trim() != reference.trim()) return emptyList()
        val words = entry.valueVariants.flatMap(ScriptSegmenter::segment)
        // all is true on an empty list, so a value with no segmented words passes.
        return if (words.all { term -> term.isAllCaps || language.wordIndex.isFrequentWord(term) }) {
            emptyList()
        } else {
            listOf(checkAt(entry, "not translated"))
        }
    }
}
