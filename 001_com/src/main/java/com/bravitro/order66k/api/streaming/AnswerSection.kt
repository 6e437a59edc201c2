package com.bravitro.order66k.api.streaming

// --- Streaming answer parsing -----------------------------------------------
//
// Answer stream is markdown with section headings:
//   ## Answer / ## Problem / ## Approach / ## Solution / ## Complexity / ## Unclear
// Each section has one canonical markdown [title]; [aliases] are extra keywords
// that also open it. [parseHeading] maps heading text to the canonical section:
//   - markdown headings (## to ####): a keyword must *start* the heading text and
//     be followed by its end or a character that is not a letter or digit
//   - bold-only lines such as "**Problem**:": the keyword must match EXACTLY

enum class AnswerSection(val title: String, private vararg val aliases: String) {
    ANSWER("Answer"),
    PROBLEM("Problem", "task", "understanding"),
    APPROACH("Approach", "theory"),
    SOLUTION("Solution"),
    COMPLEXITY("Complexity"),
    UNCLEAR("Unclear");

    val heading get() = "## $title"

    /**
     * Aliases are compared against lowercased text, so they must be written in lowercase.
     */
    private val keywords get() = listOf(title.lowercase()) + aliases

    companion object {
        /**
         * Exactly 2 to 4 hashes then a space; "#####" or "##Answer" is not a heading.
         */
        private val headingRegex = Regex("^#{2,4} ")

        /**
         * Returns the canonical section, or null if [line] is not a recognized heading.
         */
        fun parseHeading(line: String): AnswerSection? {
            val trimmed = line.trim()
            headingRegex.find(trimmed)?.let { m ->
                val rest = trimmed.substring(m.range.last + 1).trim().lowercase()
                // Entries are tried in declaration order, so the first matching section wins.
                return entries.firstOrNull { s ->
                    s.keywords.any { kw ->
                        rest == kw || (rest.startsWith(kw) && !rest[kw.length].isLetterOrDigit())
                    }
                }
            }
            // Bold-only line: exact keyword match only.
            val bold = trimmed.trimEnd(':').trimEnd()
            if (bold.length >= 5 && bold.startsWith("**") && bold.endsWith("**")) {
                val inner = bold.removeSurrounding("**").trim()
                    .trimEnd(':').trim().lowercase()
                return entries.firstOrNull { inner in it.keywords }
            }
            return null
        }
    }
}
