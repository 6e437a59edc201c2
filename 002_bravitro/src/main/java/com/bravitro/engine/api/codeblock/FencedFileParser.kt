package com.bravitro.engine.api.codeblock

/**
 * Extracts individual file blocks from an assistant reply so they can render as cards.
 * A file block is a file-path heading followed by a fenced block:
 *
 *     #### `styles.css`
 *     ```css
 *     …content…
 *     ```
 *
 * The file-path heading sits directly above the opening fence. A heading WITHOUT a
 * fence is prose (never captured), and a heading that does not read like a file path
 * is no file at all.
 */
object FencedFileParser {

    /** A file block pulled out of the reply. [content] is the verbatim body. */
    data class ParsedFile(
        val path: String,
        val language: Language,
        val content: String,
    )

    /** Result of splitting a reply into file cards plus the surrounding prose. */
    data class ParseResult(
        val files: List<ParsedFile>,
        /** Reply text outside file blocks, excess blank lines collapsed — empty when the
         *  whole reply was files. */
        val prose: String,
    ) {
        /**
         * True when no file cards were found, even if prose is non-empty.
         */
        val isEmpty: Boolean get() = files.isEmpty()
    }

    /**
     * Longest a capturable `#### name.ext` path may be. Past this the text under a
     * heading is prose, not a filename.
     */
    const val MAX_PATH_LENGTH = 160

    /**
     * Most path segments a capturable filename may have. Real project files nest a few
     * levels (`app/src/main/res/values/strings.xml`); prose under an extension-like
     * heading exploded by dots and slashes does not.
     */
    const val MAX_PATH_SEGMENTS = 8

    /**
     * Most file blocks one reply may yield. Blocks past the cap stay inline as prose.
     */
    const val MAX_FILES = 64

    /** Opening fence: 0–3 spaces of indent, three-plus ticks or tildes, optional info text. */
    private val FENCE_REGEX = Regex("""^ {0,3}(`{3,}|~{3,})([^`]*)$""")

    /** Longest backtick run inside a file's body — the basis for a safely outer fence. */
    private val BACKTICK_RUN = Regex("`+")

    /** 3+ consecutive newlines, for collapsing prose left behind by removed files. */
    private val EXCESS_NEWLINES = Regex("\\n{3,}")

    /** A file-path heading must read like `name.ext[:]`. */
    private val FILENAME_PATTERN = Regex(
        """^[^\s]*[^\s/]\.[A-Za-z0-9]{1,10}$|^[^\s]*(Dockerfile|Makefile|Procfile|LICENSE|README)$""",
    )

    /**
     * Splits [reply] into file cards and prose. Blocks duplicating an earlier path
     * replace its content in place instead of stacking a second card.
     */
    fun parse(reply: String): ParseResult {
        // lines() splits on \n, \r\n and \r, and prose is rebuilt with \n only, so line endings
        // come back normalized.
        val lines = reply.lines()
        val byPath = LinkedHashMap<String, ParsedFile>()
        val prose = StringBuilder()

        var i = 0
        while (i < lines.size) {
            val path = headingToPath(lines[i])
            val openIdx = if (path != null) findFenceStart(lines, i + 1) else -1
            val match = if (openIdx >= 0) FENCE_REGEX.matchEntire(lines[openIdx]) else null
            // Only a bounded set of distinct files become cards — a runaway cascade
            // of headings stays inline as prose.
            if (path == null || match == null || (byPath.size >= MAX_FILES && path !in byPath)) {
                // Not a file block — the heading line (if any) stays prose.
                prose.append(lines[i]).append('\n')
                i++
                continue
            }

            val fence = match.groupValues[1]
            val info = match.groupValues[2].trim()
            var close = openIdx + 1
            // With no matching closer the body runs to end of input, so an unterminated fence
            // swallows the rest of the reply.
            while (close < lines.size && !isRunOf(lines[close], fence)) close++
            val body = lines.subList(openIdx + 1, minOf(close, lines.size)).joinToString("\n")

            // Verbatim body + exactly one trailing newline (none for an empty file).
            val content = if (body.isEmpty()) body else "$body\n"
            // Only the first word of the info text counts as the tag, so "```py title=x" resolves
            // with "py".
            val file = ParsedFile(path, Language.resolve(path, info.substringBefore(' ')), content)
            // Reassigning an existing LinkedHashMap key keeps its original position, so a repeated
            // path replaces the first card's content without moving it.
            byPath[path] = file
            // When close reached lines.size this ends the loop.
            i = close + 1 // past the closing fence (or EOF)
        }

        // Removed blocks leave runs of blank lines behind. Three or more newlines collapse to two,
        // so "a\n\n\n\nb" becomes "a\n\nb".
        return ParseResult(
            files = byPath.values.toList(),
            prose = prose.toString().replace(EXCESS_NEWLINES, "\n\n").trim(),
        )
    }

    /**
     * Rebuilds [reply] with every file block whose captured path has an entry in
     * [files] replaced by that entry in the [render] form. Blocks whose path is absent
     * from [files], and all other lines, pass through unchanged. Trailing whitespace is
     * trimmed to a single trailing newline.
     */
    fun removeFileBlocks(reply: String, files: Map<String, ParsedFile>): String {
        // An empty map returns the reply untouched, including its original trailing whitespace.
        if (files.isEmpty()) return reply
        val lines = reply.lines()
        val out = StringBuilder()
        var i = 0
        while (i < lines.size) {
            val path = headingToPath(lines[i])
                .takeIf { it != null && it in files }
            val openIdx = if (path != null) findFenceStart(lines, i + 1) else -1
            val match = if (openIdx >= 0) FENCE_REGEX.matchEntire(lines[openIdx]) else null
            if (path == null || match == null) {
                out.append(lines[i]).append('\n')
                i++
                continue
            }
            // Skip the whole block: heading line, interstice, opening fence, body.
            val fence = match.groupValues[1]
            var close = openIdx + 1
            while (close < lines.size && !isRunOf(lines[close], fence)) close++
            // Re-emit the block in the render form for this path.
            out.append(render("", listOf(files.getValue(path)), ""))
            i = close + 1
        }
        return out.toString().trimEnd() + "\n"
    }

    /**
     * Re-renders [files] plus surrounding [prose] in the canonical fenced format —
     * the inverse of [parse]. The fence is always sized one tick past the longest run in
     * the content (minimum three), so any file content survives as its own block —
     * including files whose body is itself a fenced block. [heading] is appended after
     * the files.
     */
    fun render(prose: String, files: List<ParsedFile>, heading: String): String = buildString {
        if (prose.isNotBlank()) append(prose.trim()).append("\n\n")
        for (file in files) {
            // The fence is one tick longer than any backtick run in the content. Content holding
            // ``` gets a four-tick fence, and content with no ticks gets three.
            val longestRun = BACKTICK_RUN.findAll(file.content).maxOfOrNull { it.value.length } ?: 0
            val fence = "`".repeat(maxOf(3, longestRun + 1))
            append("#### `").append(file.path).append("`\n\n")
            // OTHER has an empty fenceTag, so its block opens with a bare fence.
            append(fence).append(file.language.fenceTag).append('\n')
            // An empty file still emits one blank line between the fences, and parse reads that
            // back as empty content.
            append(file.content.removeSuffix("\n")).append('\n')
            append(fence).append("\n\n")
        }
        if (heading.isNotBlank()) append(heading.trim()).append('\n')
    }.trimEnd() + "\n"

    /**
     * Returns the file path declared by [line] when it is a file-path heading, or null.
     * Accepts markdown headings (`# `–`###### `), bold labels (`**styles.css**`) and
     * inline-code labels, optionally with a trailing colon. Rejects anything containing
     * whitespace once the decoration is stripped, and the filename pattern needs the
     * whole remainder to look like a path.
     */
    fun headingToPath(line: String): String? {
        val trimmed = line.trim()
        // The colon is removed before the decoration check. "#### `a.css`:" gives "`a.css`", while
        // "**a.py:**" keeps its colon for the second removeSuffix below.
        val afterHash = trimmed.trimStart('#').trim().removeSuffix(":").trim()
        val isHeading = line.trimStart().startsWith("#") ||
            afterHash.startsWith("**") || afterHash.startsWith("`")
        if (!isHeading) return null

        // "**a.py:**" trims to "a.py:", then drops the colon, then re-trims to "a.py".
        val candidate = afterHash
            .trim('*', '`', ' ')
            .removeSuffix(":")
            .trim('*', '`', ' ')
        // Any inner space marks prose. "# Setup notes.md" is rejected.
        if (candidate.isEmpty() || candidate.any { it.isWhitespace() }) return null
        // The extension must be 1–10 letters or digits with a non-slash character before the dot,
        // so a bare ".env" does not match. Only the listed extensionless names are accepted.
        return if (FILENAME_PATTERN.matches(candidate)) sanitizePath(candidate) else null
    }

    /** Characters that must never appear inside a path segment. */
    private const val FORBIDDEN_CHARS = "<>:\"|?*"
    private val DRIVE_PREFIX = Regex("^[A-Za-z]:")

    /**
     * Normalizes a captured heading into a safe, bounded relative path. Strips
     * decoration wrappers, normalizes backslashes, drops a Windows drive prefix,
     * removes path-breaking and control characters per segment, discards
     * empty/dot-only segments (so `..` traversal collapses), and caps depth + length.
     * Returns null when nothing usable remains.
     */
    fun sanitizePath(raw: String): String? {
        // Tolerate decoration wrapping the whole path: **docs/Guide.md**, `config.json`,
        // "strings.xml", 'a.txt'.
        val unwrapped = raw.trim().trim('`', '*', '"', '\'')
        // Backslashes become slashes before the split, so "a\\b.txt" yields two segments. The
        // drive letter is stripped as a whole. Otherwise the stripped colon would leave "C" behind
        // as a directory.
        val normalized = unwrapped.replace('\\', '/') // \ and / are interchangeable
            .replace(DRIVE_PREFIX, "") // strip a Windows drive prefix (C:)

        // Example: "../../etc/a.txt" keeps only "etc/a.txt". When there are more than eight
        // segments, the leading ones are dropped.
        val segments = normalized
            .split('/')
            .map { stripInvalidChars(it) }
            .filter { it.isNonBlankSegment() }      // empty/./.. never become a destination
            .takeLast(MAX_PATH_SEGMENTS)            // keep the trailing (most-specific) segments
            .toMutableList()
        // At least one segment is always kept. A single segment that is still too long makes the
        // result null below.
        while (segments.size > 1 && segments.joinToString("/").length > MAX_PATH_LENGTH) {
            segments.removeAt(0)                    // shed leading dirs until the path fits
        }
        val safe = segments.filter { it.isNonBlankSegment() }
        val path = safe.joinToString("/")
        return if (safe.isEmpty() || path.length > MAX_PATH_LENGTH) null else path
    }

    /**
     * Whether [path] is already a clean relative path — through the same [sanitizePath]
     * every captured heading passes, so a path that sanitizes to itself is exactly one
     * the parser could have produced. Rejects absolute paths, backslashes,
     * `.`/`..`/empty segments, drive prefixes, and control characters in one test.
     */
    fun isSafePath(path: String): Boolean =
        path.isNotEmpty() && !path.startsWith("/") && '\\' !in path && sanitizePath(path) == path

    /** Drops path-breaking and control characters from a segment, then trims whitespace. */
    private fun stripInvalidChars(segment: String): String {
        val sb = StringBuilder()
        for (c in segment) {
            // ASCII control characters below 0x20 are dropped along with the forbidden set.
            if (c.code < 0x20 || c in FORBIDDEN_CHARS || c == '\\') continue
            sb.append(c)
        }
        return sb.toString().trim()
    }

    /**
     * True when the segment is non-empty and not made only of '.' — an empty segment or
     * a `.`/`..` traversal segment must never become part of a destination path.
     */
    private fun String.isNonBlankSegment(): Boolean =
        isNotEmpty() && trim('.').isNotEmpty()

    /**
     * Forward-scans from [from] for the block's opening fence, returning its line index
     * or -1. Only blank lines may separate a heading from its fence, capped at two.
     * Anything further away stays prose.
     */
    private fun findFenceStart(lines: List<String>, from: Int): Int {
        var j = from
        while (j < lines.size && lines[j].isBlank()) j++
        return if (j < lines.size && j - from <= 2) j else -1
    }

    /** True when [line] is a closing fence matching [fence]: the same tick/tilde char, at least as long. */
    private fun isRunOf(line: String, fence: String): Boolean {
        val t = line.trim()
        // The trimmed line must consist only of the fence character. A closer carrying info text
        // is body, and backticks never close a tilde fence. A blank line never closes because a
        // fence is at least three long.
        return t.length >= fence.length && t.all { it == fence[0] }
    }
}
