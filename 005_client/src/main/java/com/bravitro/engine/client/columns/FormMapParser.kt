package com.bravitro.engine.client.columns

import com.bravitro.engine.api.i18n.Language as LocaleId
import com.bravitro.engine.api.i18n.PluralCategory as PluralForm

/** Plural form maps, shared by the per-entry checks. */
object FormMapParser {
    private val formsByName = PluralForm.entries.associateBy(PluralForm::key)

    /** The last quantity the plural rules are probed with. */
    private const val SWEEP_LIMIT = 200

    /**
     * A map is `form=value` entries joined by `|`, every form a known plural form name.
     * `null` for anything else, so a literal value can never be read as half a map.
     */
    fun parseForms(value: String): Map<PluralForm, String>? {
        // An empty string splits to one entry with no '=', so it parses as null.
        val forms = value.split('|').map { entry ->
            val separator = entry.indexOf('=')
            // A separator at index 0 means an empty form name, so "=x" is not a map.
            if (separator <= 0) return null
            val form = formsByName[entry.substring(0, separator).trim()] ?: return null
            form to entry.substring(separator + 1)
        }
        // A repeated form keeps its last value.
        return forms.toMap()
    }

    /** Every form [locale]'s plural rule gives for the quantities 0 to [SWEEP_LIMIT]. */
    fun formsFor(locale: LocaleId): Set<PluralForm> =
        (0..SWEEP_LIMIT).map { locale.pluralRule.categoryFor(it) }.toSet()

    /** Whether [locale] has exactly one quantity for [form] among 0 to [SWEEP_LIMIT]. */
    fun hasSingleQuantity(locale: LocaleId, form: PluralForm): Boolean =
        (0..SWEEP_LIMIT).count { locale.pluralRule.categoryFor(it) == form } == 1
}
