package com.bravitro.engine.api.common

import com.bravitro.engine.api.i18n.Language

/**
 * Localized "Sources" heading plus helpers for formatting and parsing the list of
 * cited sources that closes a Markdown answer.
 */
object SourceFormatter {

    /**
     * Matches a line that holds nothing but the localized "Sources" heading of any supported
     * language, optionally with Markdown heading or bold markers and a trailing colon.
     * Anchored on both sides so prose is not mistaken for a heading and truncated.
     *
     * Accepts heading-only marker lines such as `**Sources:**`, `Sources:`, or `## Sources:`.
     */
    val sourceHeadingPattern: Regex = run {
        // Labels shared by several languages, such as English and French "Sources", collapse to
        // one alternative, and each label is escaped so it is matched literally.
        val labels = Language.entries
            .map { sourcesHeading(it.code) }
            .distinct()
            .joinToString("|") { Regex.escape(it) }
        Regex(
            """^[ \t]*(?:#{1,6}[ \t]*)?(?:\*\*|__)?(?:$labels)(?:\*\*|__)?[ \t]*:?[ \t]*(?:\*\*|__)?[ \t]*$""",
            setOf(RegexOption.MULTILINE, RegexOption.IGNORE_CASE),
        )
    }

    class ParsedSources(
        val body: String,
        val entries: List<Entry>,
        val list: String = "",
    )
    /**
     * An http(s) URL. Stops at whitespace, markdown/citation delimiters, CJK brackets,
     * quotes and guillemets. Balanced parentheses are matched as a unit so URLs like
     * `.../Foo_(bar)` stay intact.
     */
    private val urlPattern = Regex(
        """[hH][tT][tT][pP][sS]?://(?:[^\s()<>\[\]"`|«»“”„【】]++|\([^\s()<>\[\]"`|«»“”„【】]*+\))++""",
        RegexOption.IGNORE_CASE,
    )
    /** Markdown link `[title](url)` with an http(s) URL. */
    private val markdownLinkPattern = Regex(
        """\[([^\]]*)]\(([hH][tT][tT][pP][sS]?://(?:[^\s()<>\[\]"`|«»“”„【】]++|\([^\s()<>\[\]"`|«»“”„【】]*+\))++)\)""",
    )
    /** A bullet/numbered list-item prefix (`- ` `* ` `1. ` `2) ` …). */
    private val listItemPattern = Regex("""^\s*(?:[-*+•]|\d+[.)])\s+""")
    /** A list item that starts with a `[S<n>]` or `(S<n>)` citation. */
    private val numberedSourceLinePattern = Regex("""^\s*(?:[-*+•]|\d+[.)])\s+[\[(]S\d+[\])]""")
    /** An `S<n>: [title](url)` source row. */
    private val sourceLinePattern = Regex("""S\d+:\s*\[[^\]]*]\([hH][tT][tT][pP][sS]?://(?:[^\s()<>\[\]"`|«»“”„【】]++|\([^\s()<>\[\]"`|«»“”„【】]*+\))++\)""")
    /** Source id prefix `S<digits>` followed by a `:`, e.g. `S1:`. */
    private val sourceIdPattern = Regex("""^(S\d+):""")
    /** Leading `[S2]`, `(S2)`, or `S2:` citation prefix. */
    private val sourceIdPrefixPattern = Regex("""^(?:[\[(]S\d+[\])]|S\d+:)""")
    /** Trailing label suffix such as `: *label*`. */
    private val boldSuffixPattern = Regex(""":\s*\*[^*]*\*\s*$""")
    private const val trailingPunctuation = ".,;:!?"

    /** A parsed source row: citation id, URL and title, each optional. */
    data class Entry(val id: String?, val url: String?, val title: String?)

    /** Return the localized "Sources" heading for [languageCode]. */
    fun sourcesHeading(languageCode: String?): String = when (Language.fromCode(languageCode)) {
        Language.ENGLISH -> "Sources"
        Language.RUSSIAN -> "Источники"
        Language.UKRAINIAN -> "Джерела"
        Language.GERMAN -> "Quellen"
        Language.FRENCH -> "Sources"
        Language.SPANISH -> "Fuentes"
        Language.PORTUGUESE -> "Fontes"
        Language.ITALIAN -> "Fonti"
        Language.DUTCH -> "Bronnen"
        Language.POLISH -> "Źródła"
        Language.TURKISH -> "Kaynaklar"
        Language.JAPANESE -> "出典"
        Language.KOREAN -> "출처"
        Language.CHINESE -> "来源"
        Language.ARABIC -> "المصادر"
    }

    /** Return the Markdown-rendered "## Sources" heading for a given language. */
    fun markdownSourcesHeading(languageCode: String?): String = "## " + sourcesHeading(languageCode)

    /**
     * The title is placed inside the brackets and the URL in the parentheses after it.
     */
    fun formatListItem(url: String, title: String): String = "- [$title]($url)"

    fun formatSourceLine(sourceId: String, title: String, url: String): String {
        // Square brackets in the title become parentheses so the title cannot end the
        // `[title](url)` link early.
        val escapedTitle = title.replace("[", "(").replace("]", ")")
        return "$sourceId: [$escapedTitle]($url)"
    }

    /** True when the line is a `[S<n>]` list item or an `S<n>: [title](url)` source row. */
    fun isSourceLine(line: String): Boolean {
        // The list form only needs the leading citation, while the row form must make up the whole
        // trimmed line.
        return numberedSourceLinePattern.containsMatchIn(line) || sourceLinePattern.matches(line.trim())
    }

    /**
     * Split a reply into its `body` and the parsed [Entry] rows it closes with.
     * A source block under a localized heading is preferred; otherwise trailing
     * `S<n>: [title](url)` rows are taken. Returns the whole input with no entries
     * when neither is present.
     */
    fun parseSources(markdown: String): ParsedSources {
        val lines = markdown.split('\n')

        // Last heading that is followed by at least one source row.
        var anchorIndex: Int? = null
        // The scan keeps the last qualifying heading, so an earlier "Sources" heading quoted in
        // prose does not split the reply if a real block follows later.
        for (i in lines.indices) {
            if (sourceHeadingPattern.matches(lines[i])) {
                val sources = collectSourceLines(lines, i + 1)
                if (sources.isNotEmpty()) {
                    anchorIndex = i
                }
            }
        }

        if (anchorIndex != null) {
            val sources = collectSourceLines(lines, anchorIndex + 1)
            // Rows are contiguous from the heading, so anything left after the block, such as a
            // closing remark, is rejoined to the body after a blank line instead of being lost.
            val afterSources = lines.drop(anchorIndex + 1 + sources.size).joinToString("\n").trim('\n')

            val bodyBeforeHeading = lines.take(anchorIndex).joinToString("\n").trimEnd()
            val body = if (afterSources.isBlank()) bodyBeforeHeading else "$bodyBeforeHeading\n\n$afterSources"

            val list = lines.subList(anchorIndex, anchorIndex + 1 + sources.size)
                .joinToString("\n").trim('\n')

            val entries = sources.mapNotNull { parseEntry(it) }
            return ParsedSources(body, entries, list)
        }

        // Otherwise take the trailing `S<n>: [title](url)` rows and blank lines.
        var end = lines.size
        // Blank lines are stepped over as well, so "S1: [a](u)\n\nS2: [b](v)\n" yields both rows;
        // a blank tail alone leaves nothing found.
        while (end > 0) {
            val line = lines[end - 1]
            if (line.isBlank() || sourceLinePattern.matches(line.trim())) {
                end--
            } else {
                break
            }
        }

        val rawFound = lines.subList(end, lines.size)
        val found = rawFound.filter { !it.isBlank() }
        // A reply without any source rows is returned unchanged, with no entries and an empty
        // list.
        if (found.isEmpty()) return ParsedSources(markdown, emptyList())

        val body = lines.take(end).joinToString("\n").trimEnd()
        val entries = found.mapNotNull { parseEntry(it) }
        return ParsedSources(body, entries, found.joinToString("\n"))
    }

    /**
     * Collect contiguous source rows (blank lines allowed between them) starting at [start],
     * up to the last non-blank row; empty when there is none.
     */
    private fun collectSourceLines(lines: List<String>, start: Int): List<String> {
        var lastSourceIndex = -1
        var end = start
        while (end < lines.size) {
            val line = lines[end]
            // The first non-blank line that is not a source row ends the block; blank lines only
            // count when a later row follows, so trailing blanks are never included.
            if (!line.isBlank() && !isSourceListItem(line)) break
            if (!line.isBlank()) lastSourceIndex = end
            end++
        }
        // With no source row, an empty list tells the caller this heading does not anchor a block.
        return if (lastSourceIndex < 0) emptyList() else lines.subList(start, lastSourceIndex + 1)
    }

    private fun isSourceListItem(line: String): Boolean {
        return isSourceLine(line) ||
            listItemPattern.containsMatchIn(line) &&
            (urlPattern.containsMatchIn(line) || CitationCleaner.citationMarkerRegex.containsMatchIn(line))
    }

    /** Parse a single source row into a structured row, or null when it is empty. */
    private fun parseEntry(line: String): Entry? {
        val rest = listItemPattern.replace(line.trim(), "").trim()
        if (rest.isEmpty()) return null

        // A `[S<n>]` or `(S<n>)` marker counts as the id only at the very start of the row;
        // `S<n>:` is the fallback form.
        val sourceId = CitationCleaner.citationCaptureRegex.find(rest)?.takeIf { it.range.first == 0 }?.groupValues?.get(1)
            ?: sourceIdPattern.find(rest)?.groupValues?.get(1)
        val body = sourceIdPrefixPattern.replace(rest, "").trim()

        // Markdown `[title](url)`: keep the title distinct from the URL.
        markdownLinkPattern.find(body)?.let { linkMatch ->
            val title = linkMatch.groupValues[1].trim()
            val url = linkMatch.groupValues[2]
            // Use the title only when it is non-empty, not a citation marker and not the
            // URL itself; otherwise take the text around the link.
            val canonicalTitle = title.takeIf {
                it.isNotEmpty() &&
                    !CitationCleaner.citationMarkerRegex.matches(it) &&
                    UrlNormalizer.canonicalize(it) != UrlNormalizer.canonicalize(url)
            }
            val finalTitle = canonicalTitle ?: cleanText(body.removeRange(linkMatch.range))
            return Entry(sourceId, url, finalTitle)
        }
        // Bare URL; the title is the text after it, or else the text before it.
        urlPattern.find(body)?.let { match ->
            val url = match.value.trimEnd { it in trailingPunctuation }
            val after = body.substring(match.range.first + url.length)
            val title = cleanText(after) ?: cleanText(body.substring(0, match.range.first))
            return Entry(sourceId, url, title)
        }
        // No URL: the title is the text after ` — `, or else the whole row.
        val title = body.substringAfter(" — ", "")
        return Entry(sourceId, null, cleanText(title) ?: cleanText(body))
    }

    /** Strip a trailing `: *label*`, surrounding dashes/punctuation and bold markers; null when nothing is left. */
    private fun cleanText(input: String): String? {
        // The `: *label*` suffix is removed before the edge trim, because that trim would strip
        // the colon first and leave the label behind.
        val withoutBoldSuffix = boldSuffixPattern.replace(input, "").trim()
        val cleaned = withoutBoldSuffix
            .trim('—', '–', '-', ':', ',', ';', '(', ')', ' ')
            .replace("**", "")
            .trim()
        return cleaned.takeIf { it.isNotEmpty() }
    }
}
