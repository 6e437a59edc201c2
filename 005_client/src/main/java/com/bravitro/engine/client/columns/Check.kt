package com.bravitro.engine.client.columns

/** One lint rule run over every entry of a language; findings carry the rule. */
interface Check {
    val rule: LintRule

    fun check(entry: TranslationEntry, language: Language): List<LintFinding>

    fun checkAt(entry: TranslationEntry, message: String, offset: Int = 0): LintFinding =
        LintFinding(rule, entry, message, offset)

    fun TranslationEntry.checkAt(message: String): LintFinding = checkAt(this, message)
}
