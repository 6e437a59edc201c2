/*
 * Lists the checks that run, in this order, on every entry of every language.
 */
package com.bravitro.engine.client.columns

internal val checks: List<Check> = listOf(
  BlankTranslationCheck,
  UntranslatedCheck,
  PlaceholderCheck,
  PluralCheck,
  ColumnWidthRule,
  MixedScriptCheck,
  LatinLeftRule,
  WhitespaceCheck,
  EnglishPeriodRule,
  StraightQuotesCheck
)
