/*
 * Recognises document files by bare file name and derives display text from their markdown: a
 * title from the first heading, a prose excerpt, and a resolved title that falls back to a caller
 * value and then the file name. Both scans toggle a fence flag on lines starting with ``` or ~~~
 * and skip everything inside.
 */
package com.bravitro.engine.client.screens

/** Detection + preview-derivation for `document.md` and `synthesis.md` files. */
object MarkdownDocumentHelper {

    val DOC_FILE_NAMES = setOf("document.md", "synthesis.md")

    fun isDocumentFile(fileName: String): Boolean {
        // Only the segment after the last slash is compared, so "notes/document.md" matches but
        // "document.md.bak" does not.
        val last = fileName.substringAfterLast('/')
        return last in DOC_FILE_NAMES
    }

    /**
     * First heading in [markdown] outside code fences: an ATX `# Heading` line or a setext heading
     * underlined with `=`. Returns null if none is found or the first `# ` heading is empty.
     */
    fun extractTitle(markdown: String): String? {
        val lines = markdown.lineSequence().toList()
        var insideFence = false
        lines.forEachIndexed { index, rawLine ->
            val line = rawLine.trim()
            if (line.startsWith("```") || line.startsWith("~~~")) {
                insideFence = !insideFence
                return@forEachIndexed
            }
            if (insideFence) return@forEachIndexed
            if (line.startsWith("# ")) {
                val candidate = line.removePrefix("# ").trim()
                // An empty "# " heading ends the search with null rather than moving on to later
                // headings.
                return if (candidate.isNotBlank()) candidate else null
            }
            if (
                line.isNotBlank() &&
                !line.startsWith("#")
            ) {
                val nextLine = lines.getOrNull(index + 1)?.trim()
                // Setext check: a plain line followed by at least two '=' becomes the title, e.g.
                // "Intro" over "==="; a lone "=" does not count.
                if (nextLine != null && nextLine.length >= 2 && nextLine.all { it == '=' }) {
                    return line
                }
            }
        }
        return null
    }

    /** A short excerpt of the prose lines in [markdown], cut to at most [maxChars] chars plus an ellipsis. */
    fun makeExcerpt(markdown: String, maxChars: Int = 180): String? {
        var insideFence = false
        val paragraph = markdown.lineSequence()
            .map { it.trim() }
            .filter { line ->
                if (line.startsWith("```") || line.startsWith("~~~")) {
                    // The flag changes inside the lazy filter; joinToString visits each line once,
                    // in order.
                    insideFence = !insideFence
                    return@filter false
                }
                if (insideFence) return@filter false
                if (line.isBlank()) return@filter false
                if (line.startsWith("#")) return@filter false
                if (line.startsWith(">")) return@filter false
                if (line.startsWith("- ") || line.startsWith("* ") || line.startsWith("+ ")) return@filter false
                // Drops thematic breaks and setext underlines of three or more such characters.
                if (line.all { it == '-' || it == '=' || it == '_' } && line.length >= 3) return@filter false
                // Drops ordered list items such as "1. " or "2) ".
                if (Regex("""^\d+[.)]\s""").containsMatchIn(line)) return@filter false
                true
            }
            .joinToString(" ")
            .replace(Regex("""\s+"""), " ")
            .trim()
        if (paragraph.isBlank()) return null
        if (paragraph.length <= maxChars) return paragraph
        val cut = paragraph.take(maxChars)
        val lastSpace = cut.lastIndexOf(' ')
        // Cuts back to the last space only if it lies past half the limit; with maxChars 180 and
        // the last space at 60, all 180 chars are kept.
        val trimmed = if (lastSpace > maxChars / 2) cut.take(lastSpace) else cut
        return trimmed.trimEnd(',', ';', ':', ' ') + "…"
    }

    /** Best title to show for a document node. */
    fun resolveTitle(markdown: String?, fallback: String?, fileName: String): String {
        if (markdown != null) {
            extractTitle(markdown)?.let { return it }
        }
        fallback?.trim()?.takeIf { it.isNotBlank() }?.let { return it }
        return fileName.substringAfterLast('/')
    }
}
