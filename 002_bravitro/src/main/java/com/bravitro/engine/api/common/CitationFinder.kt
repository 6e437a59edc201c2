/*
 * Finds fill-in placeholders in text, namely bracket spans such as `[Name]` and labelled
 * underscore blanks such as `Date: ____`. It separates them from formulas, links, source
 * references, year citations and task checkboxes. The pattern constants are spliced into one
 * another as strings, and openBracketPattern prefixes every bracket regex. extractCitations first
 * blanks code fences, and optionally quotes and bracket-only lines, with spaces of equal length so
 * match offsets stay valid. It then runs three matchers, filters each one, and merges the results
 * by offset.
 */
package com.bravitro.engine.api.common

object CitationFinder {

    /**
     * Upper bound on bracket content for the short and citation regexes. longBracketRegex starts
     * at 41, one past it, so their spans never overlap.
     */
    const val maxSpanLength = 40
    private const val minLength = 3

    /** Symbols that mark a bracket span as a formula rather than a citation */
    private const val mathSymbols =
        "+=\u00D7\u00F7^\u221A\u2212\u00B1\u2264\u2265\u2260\u2248\u2211\u220F\u222B" +
            "\u00B9\u00B2\u00B3\u2070\u2071\u2074\u2075\u2076\u2077\u2078\u2079\u207A\u207B\u207C\u207D\u207E\u207F" +
            "\u2080\u2081\u2082\u2083\u2084\u2085\u2086\u2087\u2088\u2089\u208A\u208B\u208C\u208D\u208E" +
            "\u2090\u2091\u2092\u2093\u2099"

    /** Digits, punctuation and spacing that may appear between formula symbols */
    private const val fillerChars = "0-9.,()*/<>\u00B7'\u2032!%:{}_\t \u00A0\\\\\\-"

    /** Bracket content that reads as a formula: symbols, TeX commands and single letters */
    private const val mathSpanPattern =
        "(?=[^\\[\\]\\n]*?(?:[$mathSymbols]|\\\\[A-Za-z]))(?![^\\[\\]\\n]*?(\\p{L})\\1)" +
            "(?:\\\\[A-Za-z]++|\\p{L}(?![\\p{Ll}\\p{Lu}\\p{Lo}])|\\p{Ll}{2,3}+(?![\\p{Ll}\\p{Lu}\\p{Lo}])" +
            "|[$mathSymbols$fillerChars])++]"

    /** An opening bracket that does not start a formula */
    private const val openBracketPattern = "\\[(?!$mathSpanPattern)"

    /**
     * Matches 1 to 40 characters with no digit, holding a letter, and not followed by `(`, so
     * `[text](url)` links are skipped. Because digits are banned, none of its spans can pass
     * isCitationMatch, which requires a digit.
     */
    val shortBracketRegex =
        Regex("$openBracketPattern(?=[^\\]\\n]{0,$maxSpanLength}?\\p{L})[^\\]\\n\\d]{1,$maxSpanLength}](?!\\()")

    /**
     * Matches 3 to 40 characters with no nested brackets, not followed by `(` or `[`. Callers
     * still gate each match with isCitationMatch.
     */
    val bracketCitationRegex =
        Regex("$openBracketPattern[^\\[\\]\\n]{$minLength,$maxSpanLength}](?![(\\[])")

    /**
     * Matches 41 or more characters containing a letter. Only extractAllCitations uses it.
     */
    val longBracketRegex =
        Regex("$openBracketPattern(?=[^\\[\\]\\n]*?\\p{L})[^\\[\\]\\n]{41,}](?![(\\[])")

    /**
     * Joins range ends with a hyphen, an en or em dash, or a one-to-three letter word surrounded
     * by spaces.
     */
    private const val rangeSeparatorPattern = "[ \\t]*(?:[-–—]|[ \\t]\\p{L}{1,3}[ \\t])[ \\t]*"
    private const val pageNumberPattern =
        "\\p{Nd}{1,3}(?:\\.\\p{Nd}{1,2})*\\p{Ll}?"

    /** A numbered reference: dotted number, § or short abbreviation with a number, or letters followed by a capital */
    private const val pageReferencePattern =
        "(?:\\p{Nd}{1,3}(?:\\.\\p{Nd}{1,2})+|(?:§{1,2}[ \\t]*|\\p{L}{1,4}\\.[ \\t]*)$pageNumberPattern|" +
            "\\p{Lo}{1,4}[ \\t]*\\p{Lu})"

    /**
     * A page reference or a chain of them joined by range separators, e.g. `1.2–1.4` or `§ 3 - §
     * 5`.
     */
    private val pageRefRegex =
        Regex("$pageReferencePattern(?:$rangeSeparatorPattern$pageReferencePattern)*")

    /**
     * Also allows a lowercase abbreviation without a dot before a number, e.g. `pp 12`.
     * isSourceReference accepts this only beside a section code.
     */
    private val pageRangeRegex =
        Regex("(?:$pageReferencePattern|\\p{Ll}{1,4}[ \\t]+$pageNumberPattern)(?:${rangeSeparatorPattern}(?:$pageReferencePattern|\\p{Ll}{1,4}[ \\t]+$pageNumberPattern))*")

    /**
     * One to three digits, a dot and one or two digits, e.g. `3.14`, with no digit or dot before
     * and no digit after.
     */
    private val decimalNumberRegex = Regex("(?<![\\p{Nd}.])\\p{Nd}{1,3}\\.\\p{Nd}{1,2}(?!\\p{Nd})")

    private val sectionSignPrefix = Regex("^§")

    /** Max words in the label of a blank field */
    private const val maxWordCount = 4

    /** A line holding only a bold label */
    private val emphasisRegex = Regex("[ \\t]*(?:\\*\\*|__)[^*_\\n]{1,60}(?:\\*\\*|__):?[ \\t]*")
    private val taskMarkerRegex =
        Regex("(?m)^[ \\t>]*+(?:[-*+][ \\t]++\\[[ xX]]|[☐☑☒][ \\t])")

    private const val maxScanLines = 4

    /** File name with a document or image extension */
    private val fileNameRegex =
        Regex("[\\p{L}\\p{N}_().\\-]+\\.(?i:docx?|pdf|md|txt|rtf|odt|xlsx?|csv|ods|pptx?|odp|json|xml|html?|png|jpe?g|gif|webp|heic|tiff?)")
    /**
     * Matches a full http(s) URL, or a host name ending in one of the listed top-level domains
     * with an optional path.
     */
    private val urlRegex =
        Regex("https?://\\S+|(?:www\\.)?[\\p{L}\\p{N}-]+(?:\\.[\\p{L}\\p{N}-]+)*\\.(?i:com|org|net|gov|edu|int|io|eu|uk|de|fr|es|it|nl|pl|ru|ua|jp|cn|kr|tr|br|pt|info)(?:/\\S*)?")

    /**
     * An uppercase `S` and one to three digits, e.g. `S12`, checked against whole parts.
     */
    private val sectionCodeRegex = Regex("S\\d{1,3}")
    /**
     * Captures the label in front of a number, e.g. `Sec` from `Sec. 9`.
     */
    private val labelPrefixRegex = Regex("^(\\p{L}{1,4})\\.?[ \\t]*\\p{Nd}")

    /** A labelled blank to fill in, e.g. `Name: ____`, at line start or after a table pipe */
    private val blankFieldRegex =
        Regex(
            "(?m)(?:^|(?<=\\|))[ \\t>]*+(?:[-*+•][ \\t]++|\\d{1,3}[.)][ \\t]++)?" +
                "[ \\t*]*+(\\p{L}[^\\n_|\\[\\]]{0,39}?)([ \\t]*[:：])?[ \\t]*" +
                "(?<=[ \\t:：])_{3,}+(?![\\p{L}\\p{N}])",
        )

    /**
     * A line holding only one bracket span, optionally bulleted or numbered and wrapped in `*` or
     * `_`.
     */
    private val bracketLineRegex =
        Regex(
            "(?m)^[ \\t>]*+(?:[-*+\\u2022][ \\t]++|\\d{1,3}[.)][ \\t]++)?[*_]*+\\[[^\\[\\]\\n]{1,80}][*_]*+[ \\t]*+$",
        )

    private val quotedTextRegex = Regex("\"[^\"\\n]{1,400}\"|\\u201C[^\\u201D\\n]{1,400}\\u201D|\\u201E[^\\u201C\\u201D\\n]{1,400}[\\u201C\\u201D]|\\u00AB[^\\u00BB\\n]{1,400}\\u00BB|\\u300C[^\\u300D\\n]{1,400}\\u300D|\\u300E[^\\u300F\\n]{1,400}\\u300F")
    /**
     * A word of four or more letters that starts lowercase. Its presence stops a span from
     * counting as a year citation.
     */
    private val lowercaseWordRegex = Regex("(?<!\\p{L})\\p{Ll}\\p{L}{3,}")
    private val wordRegex = Regex("\\p{L}{3,}")

    /**
     * A year from 1500 to 2099 at the end of the text, with an optional letter and locator, e.g.
     * `Smith 2020` or `Smith 2020a: 14`.
     */
    private val yearRegex =
        Regex("(?<![\\p{N}.:/])(?:1[5-9]|20)\\p{N}{2}\\p{Ll}?(?:\\s*[,:;]\\s*\\p{L}{0,3}\\.?\\s*\\p{N}+(?:[-–]\\p{N}+)?)?\\s*$")

    /**
     * Collects bracket placeholders and labelled blanks in the order they appear in the text.
     */
    fun extractCitations(
        text: String,
        maskQuotes: Boolean = false,
        maskBlocks: Boolean = false,
    ): List<String> {
        // Without a bracket or a triple underscore nothing can match, so masking and regex work
        // are skipped.
        if ('[' !in text && "___" !in text) return emptyList()
        var t = maskCodeFences(text)
        if (maskQuotes) t = maskQuotedText(t)
        if (maskBlocks) t = maskBlockLines(t)
        // Drops spans followed directly by `[` (as in `[text][id]`), spans with fewer than two
        // letters (like a `[x]` checkbox), and source references.
        val shortBracket = shortBracketRegex.findAll(t)
            .filter { m ->
                t.getOrNull(m.range.last + 1) != '[' &&
                    m.value.count { it.isLetter() } >= 2 &&
                    !isSourceReference(m.value)
            }
            .map { it.range.first to it.value }
        // isCitationMatch receives the masked text, so brackets inside fences or masked quotes
        // never count as same-source matches.
        val citation = bracketCitationRegex.findAll(t)
            .filter { isCitationMatch(it.value, t) }
            .map { it.range.first to it.value }
        // Group 1 is the label and group 2 the optional colon. In `- **Date**: ____` the leading
        // `**` is consumed by the regex and the trailing one is captured, then stripped, giving
        // `Date:`. Labels over four words, or labels near a task list, are dropped.
        val blank = blankFieldRegex.findAll(t)
            .map { it.range.first to "${it.groupValues[1]}${it.groupValues[2]}".replace("*", "").trim() }
            .filter { (i, value) ->
                value.split(' ', '\t').count { it.isNotBlank() } <= maxWordCount &&
                    !hasListAtLine(t, i)
            }
            .map { it.first to "${it.second} ____" }
        val all = shortBracket + citation + blank
        // Sorting by start offset restores text order, and distinct keeps only the first of any
        // repeated placeholder.
        return all.sortedBy { it.first }
            .map { it.second }
            .distinct()
            .toList()
    }

    /**
     * Returns the default extractCitations result followed by over-long spans that are not source
     * references. Those spans are appended at the end rather than placed in text order.
     */
    fun extractAllCitations(text: String): List<String> {
        if ('[' !in text && "___" !in text) return emptyList()
        val t = maskCodeFences(text)
        val long = longBracketRegex.findAll(t)
            .map { it.value }
            .filterNot { isSourceReference(it) }
        // extractCitations gets the raw text and masks code fences itself.
        return (extractCitations(text) + long).distinct()
    }

    /**
     * Works on the raw text, so bracket spans inside code fences are included.
     */
    fun extractBracketCitations(text: String): List<String> =
        bracketCitationRegex.findAll(text)
            .map { it.value }
            .filter { isCitationMatch(it, text) }
            .distinct()
            .toList()

    fun replaceCitations(
        text: String,
        replacement: String,
    ): String =
        bracketCitationRegex.replace(text) {
            // Each bracket is judged against the whole unmodified input. Rejected brackets are
            // copied back unchanged.
            if (isCitationMatch(it.value, text)) replacement else it.value
        }

    /**
     * Splits on ASCII or full-width commas and semicolons. `[notes.pdf, S2]` passes because every
     * part is a file or section code, and `[S3, p. 12]` passes via the anchor `S3`. `[1.2, 3.4]`
     * passes via its letter-free decimals, but `[p. 12]` alone fails because it has no anchor.
     */
    fun isSourceReference(text: String): Boolean {
        val names =
            text.removePrefix("[")
                .removeSuffix("]")
                .split(',', ';', '，', '；', '、')
                .map { it.trim() }
        // An empty part, as in `[]` or `[a,,b]`, rules the span out.
        if (names.any { it.isEmpty() }) return false
        val fileOrUrl = names.all { fileNameRegex.matches(it) || urlRegex.matches(it) || sectionCodeRegex.matches(it) }
        if (fileOrUrl) return true
        val sectionWithPage = names.any { sectionCodeRegex.matches(it) }
        val allowed = names.all { name ->
            sectionCodeRegex.matches(name) ||
                pageRefRegex.matches(name) ||
                (sectionWithPage && pageRangeRegex.matches(name))
        }
        return allowed && names.any {
            sectionCodeRegex.matches(it) ||
                sectionSignPrefix.containsMatchIn(it) ||
                (it.none { c -> c.isLetter() } && decimalNumberRegex.containsMatchIn(it))
        }
    }

    /**
     * Reports whether the blank at `index` sits beside a task list, scanning below its line and
     * then above.
     */
    private fun hasListAtLine(
        text: String,
        index: Int,
    ): Boolean {
        val lines = text.split('\n')
        val lineIndex = text.substring(0, index).count { it == '\n' }
        return scanForBlockMarker(lineIndex, lines, 1) || scanForBlockMarker(lineIndex, lines, -1)
    }

    /** True when the bracket holds words and digits but is neither a year citation nor a source reference */
    private fun isCitationMatch(
        citation: String,
        fullText: String,
    ): Boolean {
        // Assumes a bracketed match and strips exactly one character from each end.
        val inner = citation.substring(1, citation.length - 1).trim()
        // `[Smith 2020]` is year-like, but `[insert date 2020]` is not because `insert` is a
        // lowercase word.
        val yearLike = yearRegex.containsMatchIn(inner) && !lowercaseWordRegex.containsMatchIn(inner)
        if (wordRegex.containsMatchIn(inner)) {
            // Besides a three-letter word, the span needs a digit and must not fully match
            // CitationCleaner.citationMarkerRegex, be year-like or share a source.
            if (inner.any { it.isDigit() } &&
                !CitationCleaner.citationMarkerRegex.matches(citation) &&
                !yearLike &&
                !matchesSameSource(citation, fullText)
            ) {
                return true
            }
        }
        return false
    }

    /** True for a source reference, or for page references whose label another source reference in the text uses */
    private fun matchesSameSource(
        citation: String,
        text: String,
    ): Boolean {
        if (isSourceReference(citation)) return true
        val names = citation.removePrefix("[").removeSuffix("]")
            .split(',', ';', '，', '；', '、')
            .map { it.trim() }
        if (names.any { it.isEmpty() }) return false
        if (!names.all { pageRefRegex.matches(it) }) return false
        // Only the label of the first part is compared, and a first part without a leading label
        // gives false.
        val label = labelPrefixRegex.find(names.first())?.groupValues?.get(1) ?: return false
        // For `[Sec. 4]`, a source reference such as `[S2, Sec. 9]` elsewhere in the text gives
        // true. Copies of the citation's own text are excluded from the search.
        return bracketCitationRegex.findAll(text)
            .map { it.value }
            .filter { it != citation }
            .any { other ->
                isSourceReference(other) && other.removePrefix("[").removeSuffix("]")
                    .split(',', ';', '，', '；', '、')
                    .any { labelPrefixRegex.find(it.trim())?.groupValues?.get(1) == label }
            }
    }

    /** Blanks the inside of quoted passages so brackets within quotes are not picked up. */
    private fun maskQuotedText(text: String): String {
        if ('[' !in text) return text
        // The first and last characters are kept and the inside is blanked, so length and offsets
        // do not change.
        return quotedTextRegex.replace(text) { m ->
            m.value.first().toString() + " ".repeat(m.value.length - 2) + m.value.last()
        }
    }

    private fun maskBlockLines(text: String): String =
        bracketLineRegex.replace(text) {
            " ".repeat(it.value.length)
        }

    /** Walks up to [maxScanLines] lines in one direction looking for a task list the line belongs to. */
    private fun scanForBlockMarker(
        from: Int,
        lines: List<String>,
        step: Int,
    ): Boolean {
        var i = from + step
        var count = 0
        // `count` caps the walk at maxScanLines non-blank lines.
        while (i in lines.indices && count < maxScanLines) {
            val l = lines[i]
            if (taskMarkerRegex.containsMatchIn(l)) return true
            // A blank line ends the walk. The code skips the blank run and judges the paragraph
            // holding the next non-blank line on its own.
            if (l.isBlank()) {
                var j = i
                while (j in lines.indices && lines[j].isBlank()) j += step
                if (j !in lines.indices) return false
                // The paragraph bounds are the nearest blank lines around `j`, or the ends of the
                // text.
                val start = (j - 1 downTo 0).firstOrNull { lines[it].isBlank() }?.plus(1) ?: 0
                val end = (j + 1..lines.lastIndex).firstOrNull { lines[it].isBlank() }?.minus(1) ?: lines.lastIndex
                val group = lines.subList(start, end + 1)
                if (group.any { taskMarkerRegex.containsMatchIn(it) }) {
                    // A paragraph with a task marker counts only if every line is a task item, a
                    // bold label or a blank field.
                    return group.all { taskMarkerRegex.containsMatchIn(it) || emphasisRegex.matches(it) || blankFieldRegex.containsMatchIn(it) }
                }
                return false
            }
            // Any other non-blank line ends the block with no task list found.
            if (!emphasisRegex.matches(l) && !blankFieldRegex.containsMatchIn(l)) return false
            i += step
            count++
        }
        return false
    }

    /** Blanks fenced `` ``` `` / `~~~` code blocks, fence lines included, keeping line lengths. */
    private fun maskCodeFences(text: String): String {
        if ("```" !in text && "~~~" !in text) return text
        var inside = false
        return text.split('\n').joinToString("\n") { line ->
            val fence = line.trimStart().startsWith("```") || line.trimStart().startsWith("~~~")
            // Each fence line flips the state, so an unclosed fence blanks the rest of the text.
            if (fence) inside = !inside
            if (fence || inside) " ".repeat(line.length) else line
        }
    }
}
