package com.bravitro.engine.api.common

/** Function reference that applies [CitationCleaner.linked] with a captured mapping function. */
internal class LinkedFunction(
    private val fn: (String) -> String,
) : (String) -> String {
    /**
     * Every call reuses the same captured fn, pairing it with each new bracket inner text for
     * CitationCleaner.linked.
     */
    override fun invoke(bracketInner: String): String =
        CitationCleaner.linked(fn, bracketInner)
}
