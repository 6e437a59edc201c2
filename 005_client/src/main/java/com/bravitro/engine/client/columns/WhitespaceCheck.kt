/*
 * Checks every non-blank form of an entry's value for edge whitespace and for runs of two or more
 * spaces or no-break spaces. For English, or when there are no reference forms, any leading or
 * trailing whitespace is reported. Otherwise each edge must equal that of some reference form.
 * Doubled spaces count only when no reference form has them. All messages are de-duplicated and
 * joined into a single finding.
 */
package com.bravitro.engine.client.columns

/** Flags leading or trailing whitespace (compared against English for other languages) and doubled spaces. */
public object WhitespaceCheck : Check {

    override val rule: LintRule = LintRule.WHITESPACE

    private val doubledSpacePattern = Regex("[ \\x{A0}]{2,}")

    override fun check(
        entry: TranslationEntry,
        language: Language,
    ): List<LintFinding> {
        // English values are never compared against a reference, so they always take the strict
        // branch below.
        val reference = if (!language.isEnglish) entry.referenceVariants else emptyList()
        val problems = mutableListOf<String>()

        for (value in entry.valueVariants.filter { it.isNotBlank() }) {
            if (reference.isEmpty()) {
                if (leadingWhitespace(value).isNotEmpty()) problems += "leading whitespace"

                if (trailingWhitespace(value).isNotEmpty()) problems += "trailing whitespace"
            } else {
                val uncased = language.usesOnlySpacedScripts()
                // Without a matching reference edge, a language written without spaces may still drop
                // edge whitespace entirely; a spaced language must match some reference exactly.
                val leadingOk = reference.any { leadingWhitespace(it) == leadingWhitespace(value) } || (!uncased && leadingWhitespace(value).isEmpty())
                if (!leadingOk) problems += "leading whitespace differs from English"

                val trailingOk = reference.any { trailingWhitespace(it) == trailingWhitespace(value) } || (!uncased && trailingWhitespace(value).isEmpty())
                if (!trailingOk) problems += "trailing whitespace differs from English"
            }

            // Example: value "a  b" with reference "a b" is flagged, but with reference "x  y" it
            // is not.
            if (doubledSpacePattern in value && reference.none { doubledSpacePattern in it }) {
                problems += "doubled spaces"
            }
        }

        return if (problems.isEmpty()) {
            emptyList()
        } else {
            listOf(checkAt(entry, problems.distinct().joinToString("; ")))
        }
    }

    private fun leadingWhitespace(value: String): String = value.takeWhile { it.isWhitespace() }

    private fun trailingWhitespace(value: String): String = value.takeLastWhile { it.isWhitespace() }
}
