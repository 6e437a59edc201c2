package com.bravitro.engine.client.strings

import com.bravitro.engine.api.locale.Locale2

/**
 * Concrete [Localizer] that reads from a pre-resolved map, falling back to
 * the overrides or, without them, to the bundle for [locale].
 */
class DefaultStringCatalog(
    override val locale: Locale2 = BundleFactory.defaultLocale(),
    private val strings: Map<UiString, String> = emptyMap(),
    private val overrides: Map<UiString, String>? = null,
) : Localizer {

  /**
   * Order is strings, then overrides if non-null, else the locale bundle. The bundle is skipped
   * whenever overrides exist, and a missing key throws.
   */
  override fun getString(key: UiString): String =
      strings[key]
          ?: (overrides ?: BundleFactory.stringsFor(locale))[key]
          ?: error("StringCatalog: no value for key $key (neither base nor overrides)")
}
