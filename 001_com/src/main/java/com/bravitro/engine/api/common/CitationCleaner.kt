package com.bravitro.engine.api.common

/**
 * Source citation markers of the form `[S<n>]` or `(S<n>)`.
 */
object CitationCleaner {
    /** A whole marker, e.g. "[S3]" or "(S12)". */
    val citationMarkerRegex = Regex("""[\[(]S\d+[\])]""")

    /** A marker with its source id ("S3") in group 1. */
    val citationCaptureRegex = Regex("""[\[(](S\d+)[\])]""")

    private val sourceIdRegex = Regex("""S\d+""")

    /** The bracket's inner text with each source id in it replaced by [fn] of that id. */
    fun linked(fn: (String) -> String, bracketInner: String): String =
        sourceIdRegex.replace(bracketInner) { fn(it.value) }
}
