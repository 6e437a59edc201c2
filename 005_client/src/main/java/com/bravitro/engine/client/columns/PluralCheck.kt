package com.bravitro.engine.client.columns

/**
 * Plural coverage: a value that is a form map must give every form its locale needs, none of them
 * blank, and must agree with English on whether the entry is plural.
 */
object PluralCheck : Check {
    override val rule = LintRule.PLURALS

    override fun check(entry: TranslationEntry, language: Language): List<LintFinding> {
        val forms = FormMapParser.parseForms(entry.value)
        val english = entry.reference?.let(FormMapParser::parseForms)
        val needed = FormMapParser.formsFor(language.locale)

        val findings = mutableListOf<String>()
        when {
            // A plain value is flagged only when the locale needs more than one form; a locale
            // with a single form may use a plain value.
            forms == null -> if (english != null && needed.size > 1) {
                findings += "English is plural; one plain value here"
            }
            else -> {
                // English itself is skipped, since it is its own reference.
                if (entry.reference != null && english == null && !language.isEnglish) {
                    findings += "plural here; English is one plain value"
                }
                // Forms outside the locale's set are not flagged; only missing ones are.
                val missing = needed - forms.keys
                if (missing.isNotEmpty()) findings += "no form for ${missing.joinToString { it.key }}"
                // A form present with a blank value passes the coverage test above.
                val blank = forms.filterValues(String::isBlank).keys
                if (blank.isNotEmpty()) findings += "empty form ${blank.joinToString { it.key }}"
            }
        }
        return if (findings.isEmpty()) emptyList() else listOf(checkAt(entry, findings.joinToString("; ")))
    }
}
