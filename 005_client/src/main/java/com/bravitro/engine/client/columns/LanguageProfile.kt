/*
 * Holds a language's name, locale, scripts and entries, with none of Language's derived indexes.
 */
package com.bravitro.engine.client.columns

import com.bravitro.engine.api.i18n.Language as LocaleId

class LanguageProfile(
  val name: String, val locale: LocaleId, val scripts: Set<Character.UnicodeScript>,
  val lines: List<TranslationEntry>
)
