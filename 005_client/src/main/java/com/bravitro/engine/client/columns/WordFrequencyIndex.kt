package com.bravitro.engine.client.columns

/**
 * Counts, per lowercased word, how many entries contain it in their reference and how many of
 * those entries keep it in their value. Entries without a reference, or whose value equals the
 * reference apart from surrounding whitespace, are skipped.
 */
class WordFrequencyIndex(lines: List<TranslationEntry>) {
  /** Number of entries whose reference contains each word (one count per entry). */
  private val wordCounts: HashMap<String, Int> = HashMap()

  /** Among those entries, the number whose value contains the word as well. */
  private val matchedCounts: HashMap<String, Int> = HashMap()

  init {
    for (entry in lines) {
      val reference = entry.reference ?: continue
      // An untranslated value would keep every reference word and inflate the matched counts.
      if (entry.value.trim() == reference.trim()) continue
      // Sets make each word count once per entry however often it repeats.
      val valueWords = ScriptSegmenter.segment(entry.value).mapTo(HashSet()) { it.lowercased }
      val referenceWords = ScriptSegmenter.segment(reference).mapTo(HashSet()) { it.lowercased }
      for (word in referenceWords) {
        // merge starts a missing word at 1 and otherwise adds 1.
        wordCounts.merge(word, 1, Int::plus)
        if (word in valueWords) matchedCounts.merge(word, 1, Int::plus)
      }
    }
  }

  /**
   * Whether [word] appears in at least [MIN_REPEATS] references and at least half of those entries
   * keep it in their value.
   */
  fun isFrequentWord(word: ScriptedText): Boolean {
    // A word never seen in any counted reference is never frequent.
    val repeats = wordCounts[word.lowercased] ?: return false
    if (repeats < MIN_REPEATS) return false
    val echoes = matchedCounts[word.lowercased] ?: 0
    // Doubling avoids integer division; e.g. 3 references with 2 kept gives 4 >= 3, true.
    return echoes * 2 >= repeats
  }

  private companion object {
    /** Minimum number of references a word must appear in to count as frequent. */
    const val MIN_REPEATS: Int = 2
  }
}
