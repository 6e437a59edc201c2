package com.bravitro.engine.client.columns

/** One key's value together with its English reference, if any. */
public class TranslationEntry(
    public val language: Side,
    public val key: String,
    public val reference: String?,
    public val value: String,
) {
    /** The forms of [value], or [value] itself when it holds no form map. */
    public val valueVariants: List<String>
        get() = FormMapParser.parseForms(value)?.values?.toList() ?: listOf(value)

    /** [valueVariants] for the English reference; empty without one. */
    public val referenceVariants: List<String>
        get() = reference?.let { FormMapParser.parseForms(it)?.values?.toList() ?: listOf(it) }.orEmpty()
}
