package com.bravitro.engine.api.i18n

/**
 * Selects the appropriate plural form from a `category=form|category=form|...` variant
 * descriptor. Pure function.
 *
 * Whitespace around each category key is trimmed; forms are kept as written.
 * The fallback chain is `"<this-category>", "other", values.first()`.
 *
 * @return the form for [category], `other` if absent, or the first value as a last
 *         resort. Returns [descriptor] unchanged when no `key=` pairs are present
 *         (defensive: malformed descriptors should not throw).
 */
fun selectForm(
    descriptor: String,
    category: PluralCategory,
): String {
    val formsMap =
        descriptor
            .split('|')
            .mapNotNull { clause ->
                val eq = clause.indexOf('=')
                // Drops clauses with no '=' or with an empty key, such as "=x".
                if (eq <= 0) {
                    null
                } else {
                    // Splits at the first '=', so a form may contain '='. A duplicate key keeps
                    // its last form.
                    clause.substring(0, eq).trim() to clause.substring(eq + 1)
                }
            }.toMap()

    if (formsMap.isEmpty()) {
        return descriptor
    }

    return formsMap[category.key]
        ?: formsMap["other"]
        ?: formsMap.values.first()
}
