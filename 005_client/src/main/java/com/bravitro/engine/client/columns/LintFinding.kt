package com.bravitro.engine.client.columns

/**
 * One finding of a [LintRule] on a [TranslationEntry].
 */
class LintFinding(
    val rule: LintRule,
    val span: TranslationEntry,
    val message: String,
    val offset: Int = 0,
)
