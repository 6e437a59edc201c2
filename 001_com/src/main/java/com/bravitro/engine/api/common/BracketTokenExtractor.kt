/*
 * Finds bracketed spans and fill-in blanks in prose: formula-like brackets, short brackets that
 * read as citations with a year or number, long brackets, and list items ending in underscores.
 * findExpressions first replaces fenced code with spaces, and optionally quotes and headings too.
 * Because every mask keeps the text's length, match offsets still line up with the original text.
 * The bracket regexes share a prefix that refuses brackets opening a math expression. Matches are
 * then filtered by containsYearCitation and isPlainBracket. The public helpers reuse the same
 * compiled regexes.
 */
package com.bravitro.engine.api.common

object BracketTokenExtractor {
    private val wordPattern = Regex("\\p{L}{3,}")
    /**
     * Matches a year from 1500 to 2099 at the end of the text, with an optional lowercase letter
     * and an optional locator such as ", p. 12-15". The lookbehind stops it from starting inside a
     * longer number, decimal, time or path.
     */
    private val yearPattern = Regex(
        "(?<![\\p{N}.:/])(?:1[5-9]|20)\\p{N}{2}\\p{Ll}?" +
                "(?:\\s*[,:;]\\s*\\p{L}{0,3}\\.?\\s*\\p{N}+(?:[-–]\\p{N}+)?)?" +
                "\\s*$",
    )
    private val lowercaseWordPattern = Regex("(?<!\\p{L})\\p{Ll}\\p{L}{3,}")

    /**
     * Expects s to keep its brackets, so s needs at least two characters. It needs a word of three
     * or more letters, a digit, and no whole match of CitationCleaner.citationMarkerRegex. A text
     * counts as a plain year citation, and is refused, when it ends in a year and has no
     * lowercase-initial word of four or more letters. So "[Smith 2020]" gives false and "[values
     * from 2020]" gives true.
     */
    private fun containsYearCitation(s: String): Boolean {
        val inner = s.substring(1, s.length - 1).trim()
        val plainYearCitation = yearPattern.containsMatchIn(inner) && !lowercaseWordPattern.containsMatchIn(inner)
        return wordPattern.containsMatchIn(inner) && inner.any {
            it.isDigit()
        } &&
                !CitationCleaner.citationMarkerRegex.matches(s) &&
                !plainYearCitation
    }

    /** Whether the bracket text [inner] (without its brackets) reads as a citation with a year or number. */
    fun isSampled(inner: String): Boolean = containsYearCitation("[$inner]")

    private const val mathSymbols =
        "+=×÷^√−±≤≥≠≈∑∏∫¹²³⁰ⁱ⁴⁵⁶⁷⁸⁹⁺⁻⁼⁽⁾ⁿ₀₁₂₃₄₅₆₇₈₉₊₋₌₍₎ₐₑₒₓₙ"
    private const val mathPunctuation = "0-9.,()*/<>·'′!%:{}_\\t \\u00A0\\\\\\-"
    /**
     * Inside the bracket it needs a math symbol or a backslash command somewhere, and it refuses
     * any letter that is written twice in a row. All of the content must then be commands, single
     * letters, runs of two or three lowercase letters, symbols or punctuation. Under this rule
     * "[x^2 + y]" counts as math.
     */
    private const val mathExpressionPattern =
        "(?=[^\\[\\]\\n]*?(?:[$mathSymbols]|\\\\[A-Za-z]))" +
                "(?![^\\[\\]\\n]*?(\\p{L})\\1)" +
                "(?:\\\\[A-Za-z]++" +
                "|\\p{L}(?![\\p{Ll}\\p{Lu}\\p{Lo}])" +
                "|\\p{Ll}{2,3}+(?![\\p{Ll}\\p{Lu}\\p{Lo}])" +
                "|[$mathSymbols$mathPunctuation])++]"

    // An opening bracket that does not start a math expression
    private const val bracketedMathPattern = "\\[(?!$mathExpressionPattern)"
    val bracketedMath: Regex
        get() = bracketFormulaRegex

    private const val minLetterCount = 2

    private const val minWordLength = 3
    /**
     * Allows 3 to 40 characters with no bracket or newline. The bracket must not be followed by
     * "(" or "[", so link text is skipped.
     */
    private const val shortBracketPattern = "$bracketedMathPattern[^\\[\\]\\n]{$minWordLength,40}](?![(\\[])"
    private val shortBracketRegex = Regex(shortBracketPattern)
    val shortBracket: Regex
        get() = shortBracketRegex

    const val maxBracketLength = 40

    fun findExpressions(text: String, quotes: Boolean = false, headings: Boolean = false): List<String> {
        // No regex below can match without a "[" or "___", so this returns early.
        if ('[' !in text && "___" !in text) {
            return emptyList()
        }
        var scan = maskCodeBlocks(text)
        if (quotes) scan = maskQuotes(scan)
        if (headings) scan = maskHeadings(scan)

        val expressions = mutableListOf<Pair<Int, String>>()
        expressions += bracketFormulaRegex.findAll(scan)
            .filter { match ->
                val nextChar = scan.getOrNull(match.range.last + 1)
                // Refuses matches followed by another bracket, matches with fewer than two
                // letters, and lists of file names, URLs or section codes.
                nextChar != '[' && match.value.count { it.isLetter() } >= minLetterCount &&
                        !isPlainBracket(match.value)
            }
            .map { it.range.first to it.value }
            .toList()
        expressions += shortBracketRegex.findAll(scan)
            .filter { containsYearCitation(it.value) && !isPlainBracket(it.value) }
            .map { it.range.first to it.value }
            .toList()

        expressions += listBlankPattern.findAll(scan)
            .map {
                // Joins the label with its optional colon and strips asterisks. "- Name: ____"
                // gives "Name:", which becomes "Name: ____" once the suffix is added.
                it.range.first to (it.groupValues[1] + it.groupValues[2]).replace("*", "").trim()
            }
            .filter { (_, text) ->
                text.split(' ', '\t').count { it.isNotBlank() } <= maxWordCount
            }
            .map { it.first to it.second + blankSuffix }
            .toList()

        // Sorting by start offset puts the output in reading order. distinct keeps the first copy
        // of repeated text.
        return expressions.sortedBy { it.first }.map { it.second }.distinct().toList()
    }

    /**
     * Takes 1 to 40 characters with no digit, "]" or newline, at least one of them a letter. The
     * bracket must not be followed by "(".
     */
    private const val bracketFormulaPattern = bracketedMathPattern +
            "(?=[^\\]\\n]{0,$maxBracketLength}?\\p{L})" +
            "[^\\]\\n\\d]{1,$maxBracketLength}](?!\\()"
    private val bracketFormulaRegex = Regex(bracketFormulaPattern)
    private const val minBracketLength = 3
    private val longBracketRegex = Regex(
        bracketedMathPattern +
                "(?=[^\\[\\]\\n]*?\\p{L})" +
                "[^\\[\\]\\n]{${maxBracketLength + 1},}](?![(\\[])",
    )
    val longBracket: Regex
        get() = longBracketRegex

    fun findFormulas(s: String): List<String> {
        if ('[' !in s && "___" !in s) {
            return emptyList()
        }
        // Adds brackets longer than 40 characters that are not citation-like. Quotes and headings
        // stay unmasked here.
        return (findExpressions(s) + longBracketRegex
            .findAll(maskCodeBlocks(s))
            .map { it.value }
            .filterNot { containsYearCitation(it) })
            .distinct()
    }

    /**
     * Unlike findExpressions, this does not mask code blocks.
     */
    fun findShortBrackets(s: String): List<String> {
        return shortBracketRegex
            .findAll(s)
            .map { it.value }
            .filter { containsYearCitation(it) }
            .distinct()
            .toList()
    }

    fun replaceBracketsWith(s: String, replacement: String): String {
        // The lambda's return value is inserted literally, so "$" in the replacement is not read
        // as a group reference.
        return shortBracketRegex.replace(s) { match ->
            if (containsYearCitation(match.value)) replacement else match.value
        }
    }

    private val fileNamePattern = Regex(
        "[\\p{L}\\p{N}_().\\-]+\\.(?i:docx?|pdf|md|txt|rtf|odt|xlsx?|csv|ods|pptx?|odp|json|xml|html?|png|jpe?g|gif|webp|heic|tiff?)",
    )
    private val urlPattern = Regex(
        "https?://\\S+|(?:www\\.)?[\\p{L}\\p{N}-]+(?:\\.[\\p{L}\\p{N}-]+)*\\.(?i:com|org|net|gov|edu|int|io|eu|uk|de|fr|es|it|nl|pl|ru|ua|jp|cn|kr|tr|br|pt|info)(?:/\\S*)?",
    )
    private val sectionCodePattern = Regex("S\\d{1,3}")

    fun isPlainBracket(s: String): Boolean {
        // Splits on commas and semicolons. The result is true only when every part is a file name,
        // a URL, or "S" followed by one to three digits, so "[report.pdf, S12]" gives true. Any
        // empty part, as in "[a,,b]", gives false.
        val parts = s.removePrefix("[").removeSuffix("]").split(',', ';').map { it.trim() }
        if (parts.any { it.isEmpty() }) return false
        return parts.all {
            it.matches(fileNamePattern) || it.matches(urlPattern) || it.matches(sectionCodePattern)
        }
    }

    private val listBlankPattern = Regex(
        "(?m)(?:^|(?<=\\|))[ \\t>]*+(?:[-*+\\u2022][ \\t]++|\\d{1,3}[.)][ \\t]++)?" +
                "[ \\t*]*+(\\p{L}[^\\n_|\\[\\]]{0,39}?)([ \\t]*[:\\uff1a])?[ \\t]*(?<=[ \\t:\\uff1a])_{3,}+(?![\\p{L}\\p{N}])",
    )
    private const val blankSuffix = " ____"

    private const val maxWordCount = 4

    private fun maskQuotes(s: String): String {
        if ('[' !in s) return s
        return quotePattern.replace(s) {
            "${it.value.first()}${" ".repeat(it.value.length - 2)}${it.value.last()}"
        }
    }

    private fun maskHeadings(s: String): String {
        return headingPattern.replace(s) { " ".repeat(it.value.length) }
    }

    private val headingPattern = Regex(
        "(?m)^[ \\t>]*+(?:[-*+\\u2022][ \\t]++|\\d{1,3}[.)][ \\t]++)?" +
                "[*_]*+\\[[^\\[\\]\\n]{1,80}][*_]*+[ \\t]*+$",
    )
    private val quotePattern = Regex(
        "\"[^\"\\n]{1,400}\"" +
                "|\\u201C[^\\u201D\\n]{1,400}\\u201D" +
                "|\\u201E[^\\u201C\\u201D\\n]{1,400}[\\u201C\\u201D]" +
                "|\\u00AB[^\\u00BB\\n]{1,400}\\u00BB" +
                "|\\u300C[^\\u300D\\n]{1,400}\\u300D" +
                "|\\u300E[^\\u300F\\n]{1,400}\\u300F",
    )

    // Blanks out fenced code blocks while keeping line lengths and offsets
    private fun maskCodeBlocks(s: String): String {
        if ("```" !in s && "~~~" !in s) return s
        var insideFence = false
        return s.split('\n').joinToString("\n") { line ->
            val trimmed = line.trimStart()
            val isFence = trimmed.startsWith("```") || trimmed.startsWith("~~~")
            // Fence lines are blanked too. Either kind of marker flips the state, and a fence that
            // is never closed masks the rest of the text.
            if (isFence) insideFence = !insideFence
            if (isFence || insideFence) " ".repeat(line.length) else line
        }
    }
}
