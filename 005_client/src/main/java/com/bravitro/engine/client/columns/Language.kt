package com.bravitro.engine.client.columns

import com.bravitro.engine.api.i18n.Language as LocaleId

class Language(
  val code: String, val locale: LocaleId, val scripts: Set<Character.UnicodeScript>,
  val lines: List<TranslationEntry>,
  private val languagesByCode: Map<String, Language>
) {
  /**
   * Keys repeat the entry's own language code, so lookups must build them the same way; a
   * duplicate key keeps the last entry.
   */
  private val lineIndexLazy: Lazy<Map<String, TranslationEntry>> =
    lazy { lines.associateBy { entry -> entry.language.id + ":" + entry.key } }

  /**
   * Lazy so the word and quote scans run only for languages a check actually asks about.
   */
  private val wordIndexLazy: Lazy<WordFrequencyIndex> = lazy { WordFrequencyIndex(lines) }

  private val quoteAnalyzerLazy: Lazy<QuoteAnalyzer> = lazy { QuoteAnalyzer(lines) }

  /** This language's entries by qualified key ("language:key"), built on first use. */
  val lineIndex: Map<String, TranslationEntry> get() = lineIndexLazy.value

  /** Which words recur across this language's references and are kept in the values. */
  val wordIndex: WordFrequencyIndex get() = wordIndexLazy.value

  /** The quote and apostrophe characters this language's values tend to use. */
  val quoteAnalyzer: QuoteAnalyzer get() = quoteAnalyzerLazy.value

  /**
   * Decided by code alone, so it requires the code to be exactly "en", in lowercase.
   */
  val isEnglish: Boolean
    get() = code == DEFAULT_CODE

  fun hasLatinScript(): Boolean {
    return scripts.contains(Character.UnicodeScript.LATIN)
  }

  /** Whether none of this language's scripts is one written without spaces between words. */
  fun usesOnlySpacedScripts(): Boolean {
    return scripts.none { ScriptSegmenter.noSpaceScripts.contains(it) }
  }

  /**
   * Whether at least two languages without Latin script have this entry and every one of their
   * values contains [word] (compared lowercased).
   */
  fun hasCompetingReading(entry: TranslationEntry, word: ScriptedText): Boolean {
    // Includes this language too if it lacks Latin script.
    val readings = languagesByCode.values
      .filter { lang -> !lang.hasLatinScript() }
      .mapNotNull { lang -> lang.lineIndex[entry.language.id + ":" + entry.key] }
    // Requiring two or more readings keeps a single other language from excusing a word.
    return readings.size >= 2 && readings.all { reading ->
      ScriptSegmenter.segment(reading.value).any { w -> w.lowercased == word.lowercased }
    }
  }

  companion object {
    const val DEFAULT_CODE: String = "en"
  }
}
