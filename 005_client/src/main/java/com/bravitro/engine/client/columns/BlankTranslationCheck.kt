package com.bravitro.engine.client.columns

/** Flags blank values. */
public object BlankTranslationCheck : Check {

    override val rule: LintRule = LintRule.MISSING

    override fun check(
        entry: TranslationEntry,
        language: Language,
    ): List<LintFinding> {
        // A blank value is accepted when some reference is non-empty but holds no letters.
        val blank = entry.valueVariants.any { it.isBlank() } &&
            entry.referenceVariants.none { it.isNotEmpty() && ScriptSegmenter.segment(it).isEmpty() }

        return if (blank) listOf(checkAt(entry, "blank")) else emptyList()
    }
}
