package com.bravitro.engine.client.columns

import com.bravitro.engine.api.i18n.PluralCategory as PluralForm

/**
 * The substitutions: the placeholders in the value against the English reference.
 */
object PlaceholderCheck : Check {
    override val rule = LintRule.PLACEHOLDERS

    override fun check(entry: TranslationEntry, language: Language): List<LintFinding> {
        val values = FormMapParser.parseForms(entry.value)
        val references = entry.reference?.let(FormMapParser::parseForms)

        val findings = mutableListOf<String>()
        if (values == null) {
            // A plain value is held to a plain English reference only; if English is a form map,
            // only the mixing and unread checks run.
            checkValue(entry.value, entry.reference.takeIf { references == null }, must = true, label = null, findings)
        } else {
            for ((form, text) in values) {
                // Every form is held to English's OTHER form, or to its last form when OTHER is
                // absent; a plain English reference gives null here.
                val reference = references?.let { it[PluralForm.OTHER] ?: it.values.lastOrNull() }
                // A form that covers exactly one quantity may leave out placeholders English reads;
                // any other form must read exactly what English reads.
                val must = !FormMapParser.hasSingleQuantity(language.locale, form)
                checkValue(text, reference, must, form.key, findings)
            }
        }
        return if (findings.isEmpty()) emptyList() else listOf(checkAt(entry, findings.joinToString("; ")))
    }

    /**
     * Whether [value]'s placeholders match [reference]'s. With [must] both must read exactly the same
     * placeholders; without it, each placeholder [value] reads must match [reference]'s at that index.
     * One-sided calls (no [reference]) still find the mixing and the specifiers that are never read.
     */
    private fun checkValue(
        value: String,
        reference: String?,
        must: Boolean,
        label: String?,
        findings: MutableList<String>,
    ) {
        val values = FormatPlaceholders.parse(value)
        // Prefixes each message with the form name, so findings from different forms stay apart
        // once joined.
        val prefix = label?.let { "$it: " }.orEmpty()
        if (values.isMixed) findings += "${prefix}numbered and plain placeholders in one value (${values.toSpecifierList()})"
        if (values.broken().isNotEmpty()) findings += "${prefix}unread placeholder ${values.broken().joinToString(" ")}"
        // Without a reference, only the mixing and unread checks above can run.
        if (reference == null) return
        val english = FormatPlaceholders.parse(reference)
        val needed = english.toIndexMap()
        val given = values.toIndexMap()
        // A loose check passes when the value reads fewer placeholders, but not when it reads an
        // index English lacks or reads it with another type.
        val ok = if (must) given == needed else given.all { (index, type) -> needed[index] == type }
        if (!ok) findings += "${prefix}English reads ${english.toSpecifierList()}, this reads ${values.toSpecifierList()}"
    }
}
