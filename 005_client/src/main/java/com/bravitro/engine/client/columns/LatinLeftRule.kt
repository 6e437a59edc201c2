package com.bravitro.engine.client.columns

/**
 * Reports Latin-only words left in the values of a language that doesn't use Latin script,
 * except all-caps words, words the language's references repeat and its values keep, and words
 * that other non-Latin languages keep as well.
 */
object LatinLeftRule : Check {
  override val rule = LintRule.LATIN_LEFT

  override fun check(entry: TranslationEntry, language: Language): List<LintFinding> {
    // Latin words are expected in Latin-script languages, so nothing is reported.
    if (language.hasLatinScript()) return emptyList()
    val violations = entry.valueVariants.flatMap { ScriptSegmenter.segment(it) }
        .filter { it.scripts == setOf(Character.UnicodeScript.LATIN) }
        .filter {
          // Checks run cheapest first; hasCompetingReading segments other languages' values per
          // word.
          !it.isAllCaps && !language.wordIndex.isFrequentWord(it) && !language.hasCompetingReading(entry, it)
        }.map { it.text }.distinct()
    if (violations.isEmpty()) return emptyList()
    // Words are joined in first-seen order and deduplicated, so the count matches the listed
    // words.
    val words = violations.joinToString(" ")
    return listOf(checkAt(entry, words, violations.size))
  }
}
