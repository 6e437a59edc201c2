package com.bravitro.engine.client.columns

/** Which quote and apostrophe characters a language's translated values tend to use. */
class QuoteAnalyzer(lines: List<TranslationEntry>) {

  /**
   * Whether more values contain a typographic quote mark (curly quotes, guillemets, CJK corner
   * brackets) than contain straight quotes other than apostrophes inside words (see
   * [countAmbiguousQuotes]).
   */
  val preferDoubleQuotes: Boolean = lines.count { ASCII_QUOTE.containsMatchIn(it.value) } >
      /**
       * Strict comparison, so a tie (including an empty list, 0 > 0) gives false.
       */
      lines.count { countAmbiguousQuotes(it.value) > 0 }

  /**
   * Whether more values contain a right single quote or modifier letter apostrophe between two
   * letters than contain a straight apostrophe between two letters.
   */
  val preferApostrophes: Boolean =
    lines.count { MODIFIER_APOSTROPHE.containsMatchIn(it.value) } >
        /**
         * Ties give false, so with no in-word apostrophes of either kind this is false.
         */
        lines.count { APOSTROPHE.containsMatchIn(it.value) }

  /**
   * Among the entries with a reference variant that ends with a sentence period, whether at least
   * half also have a value variant that does. True when no such entry exists.
   */
  val preferEndPeriods: Boolean = lines.filter { line ->
    line.referenceVariants.any { EnglishPeriodRule.endsWithSentencePeriod(it) }
  }.let { line ->
    line.count { entry ->
      entry.valueVariants.any { EnglishPeriodRule.endsWithSentencePeriod(it) }
    } * 2 >= line.size
  }

  /**
   * The pattern names stand as they are; each one's comment states what it actually matches.
   */
  companion object {
    /** Typographic double quotes, guillemets and CJK corner brackets. */
    val ASCII_QUOTE = Regex("[\u201c\u201d\u201e\u201f\u00ab\u00bb\u2039\u203a\u300c\u300d\u300e\u300f]")

    /** A straight apostrophe between two letters. */
    val APOSTROPHE = Regex("(?<=\\p{L})'(?=\\p{L})")
    /** A right single quote (U+2019) or modifier letter apostrophe (U+02BC) between two letters. */
    val MODIFIER_APOSTROPHE = Regex("(?<=\\p{L})[\u2019\u02bc](?=\\p{L})")

    /**
     * The number of straight double quotes in [s] plus the straight apostrophes that are not
     * between two letters.
     */
    fun countAmbiguousQuotes(s: String): Int {
      // Each straight double quote counts separately, so a quoted phrase adds 2.
      val doubles = s.count { it == '"' }
      // In-word apostrophes are subtracted so contractions don't count as quoting; e.g. "it's
      // 'ok'" has 3 apostrophes, 1 in-word, giving 2.
      val apostrophes = s.count { it == '\'' } - APOSTROPHE.findAll(s).count()
      return doubles + apostrophes
    }
  }
}
