/*
 * Colours source text for the code viewer by running one regex per language family over the text
 * and styling each match. The regex's capture groups decide the kind: group 1 a comment, group 2 a
 * string, group 3 a number or, for markup languages, a tag, and group 4 a bare word, which is
 * coloured only when it is in the keyword set. Matches never overlap, so a quote or comment sign
 * inside an earlier token is not styled again.
 */
package com.bravitro.engine.client.screens.code

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import com.bravitro.engine.api.codeblock.Language

/** Colours the code viewer's text by token kind: comments, strings, numbers, keywords and markup tags. */
object SyntaxHighlighter {
    data class Palette(val keyword: Color, val string: Color, val comment: Color, val number: Color, val tag: Color)

    /**
     * Words are checked both as written and lowercased, so SQL's SELECT and Python's None both
     * count as keywords.
     */
    private val cKeywords = setOf(
        "if", "else", "for", "while", "do", "return", "break", "continue", "switch", "case", "default", "class", "struct",
        "interface", "enum", "public", "private", "protected", "static", "final", "const", "let", "var", "val", "fun",
        "function", "def", "import", "from", "package", "new", "this", "self", "true", "false", "null", "nil", "None",
        "True", "False", "try", "catch", "finally", "throw", "async", "await", "void", "int", "in", "is", "as", "object",
        "when", "extends", "implements", "export", "type", "fn", "impl", "pub", "use", "mod", "struct", "match", "go",
        "func", "lambda", "pass", "yield", "elif", "with", "not", "and", "or", "select", "where", "insert", "update",
        "delete", "create", "table", "echo", "then", "fi", "end",
    )

    /** A comment, a string or a number, in that order of precedence, per language family. */
    private fun tokens(language: Language): Regex = when (language) {
        Language.HTML, Language.XML, Language.MARKDOWN -> Regex("""(<!--[\s\S]*?-->)|("[^"]*"|'[^']*')|(</?[A-Za-z][\w:-]*|/?>)""")
        Language.PYTHON, Language.SHELL, Language.YAML, Language.RUBY ->
            Regex("""(#[^\n]*)|("(?:\\.|[^"\\])*"|'(?:\\.|[^'\\])*')|(\b\d+(?:\.\d+)?\b)|(\b[A-Za-z_]\w*\b)""")
        /**
         * An SQL string escapes a quote by doubling it, so 'it''s' matches as one string.
         */
        Language.SQL -> Regex("""(--[^\n]*)|('(?:''|[^'])*')|(\b\d+(?:\.\d+)?\b)|(\b[A-Za-z_]\w*\b)""")
        /**
         * A lookahead that can never succeed, so OTHER text stays uncoloured.
         */
        Language.OTHER -> Regex("""(?!)""")
        else -> Regex("""(//[^\n]*|/\*[\s\S]*?\*/)|("(?:\\.|[^"\\])*"|'(?:\\.|[^'\\])*'|`[^`]*`)|(\b\d+(?:\.\d+)?\b)|(\b[A-Za-z_$][\w$]*\b)""")
    }

    fun highlight(code: String, language: Language, palette: Palette): AnnotatedString = buildAnnotatedString {
        append(code)
        val markup = language == Language.HTML || language == Language.XML || language == Language.MARKDOWN
        for (m in tokens(language).findAll(code)) {
            val color = when {
                m.groups[1] != null -> palette.comment
                m.groups[2] != null -> palette.string
                // Markup patterns have no number group, so their third group is a tag piece such
                // as <div or />.
                markup && m.groups[3] != null -> palette.tag
                m.groups[3] != null -> palette.number
                m.value.lowercase() in cKeywords || m.value in cKeywords -> palette.keyword
                else -> null
            } ?: continue
            // The range is inclusive, so its end gets one added: in "x = 42", the "42" at 4..5 is
            // styled from 4 up to 6.
            addStyle(SpanStyle(color = color), m.range.first, m.range.last + 1)
        }
    }
}
