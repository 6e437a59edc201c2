package com.bravitro.engine.client.columns

object ColumnWidthRule : Check {

    override val rule: LintRule = LintRule.TOO_LONG

    /// Only entries whose longest reference variant is between 1 and `MAX_COLUMNS` columns are checked.
    const val MAX_COLUMNS = 24

    /// Maximum tolerated ratio between the longest value and the longest reference.
    const val MAX_RATIO = 1.6

    override fun check(entry: TranslationEntry, language: Language): List<LintFinding> {
        // English entries are skipped.
        if (language.isEnglish) return emptyList()

        val maxReference = entry.referenceVariants.maxOfOrNull { ScriptSegmenter.weightedLength(it) }
        if (maxReference == null || maxReference > MAX_COLUMNS || maxReference < 1) return emptyList()

        // maxOf throws on an empty valueVariants list; only referenceVariants is guarded against
        // being empty here.
        val maxValue = entry.valueVariants.maxOf { ScriptSegmenter.weightedLength(it) }
        // Example: a 10-column reference allows values up to 16 columns; 17 is flagged.
        if (maxValue <= maxReference * MAX_RATIO) return emptyList()

        val columns = maxReference
        // Uses the default locale, so the decimal separator may be a comma.
        val ratio = String.format("%.1f", maxValue.toDouble() / columns)

        return listOf(
            checkAt(
                entry = entry,
                message = "$columns → $maxValue columns (×$ratio)",
                offset = maxValue - maxReference,
            ),
        )
    }
}
