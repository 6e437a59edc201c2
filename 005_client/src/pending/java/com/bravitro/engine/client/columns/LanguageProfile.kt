package com.bravitro.engine.client.columns

import com.bravitro.engine.api.PluralRules

/**
 * Holds name, locale, scripts and entries; carries no behaviour of its own.
 */
class LanguageProfile(
  val name: String, val locale: PluralRules.LocaleId, val scripts: Set<Character.UnicodeScript>,
  val lines: List<TranslationEntry>
)
