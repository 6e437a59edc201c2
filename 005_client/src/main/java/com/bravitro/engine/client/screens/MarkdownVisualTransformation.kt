/*
 * The filter walks the raw text one line at a time while keeping a running character offset and
 * two flags, for frontmatter and for fenced code, that carry state from one line to the next.
 * Within a line, the first rule that applies in the if chain wins. Only the final branch stacks
 * several inline styles, each found with one of the companion regexes. The result holds the same
 * string with the added spans.
 */
package com.bravitro.engine.client.screens

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.OffsetMapping
import androidx.compose.ui.text.input.TransformedText
import androidx.compose.ui.text.input.VisualTransformation

/**
 * Highlights Markdown syntax line by line: frontmatter, fenced code blocks,
 * headings, list and quote markers, and inline code, bold, italic and links.
 * Only styles are added, so offsets map one to one.
 */
class MarkdownVisualTransformation(
    private val headingColor: Color,
    private val markerColor: Color,
    private val codeColor: Color,
    private val codeBackground: Color,
    private val linkColor: Color,
    private val frontmatterColor: Color,
) : VisualTransformation {
    override fun filter(text: AnnotatedString): TransformedText {
        val source = text.text
        val formattedText =
            buildAnnotatedString {
                // The source is appended first so every later addStyle range points at characters
                // that already exist in the builder.
                append(source)
                var offset = 0
                var fenceOpen = false
                var inFrontmatter = false
                // Splitting on newline keeps empty strings for blank lines, so offsets stay
                // aligned; for "a\n\nb" the lines start at 0, 2 and 3.
                source.split('\n').forEachIndexed { index, line ->
                    val lineStart = offset
                    val lineEnd = lineStart + line.length
                    val trimmed = line.trimStart()
                    val indent = line.length - trimmed.length

                    // Frontmatter opens only when the very first line is "---", so a later "---"
                    // line is not treated as an opener.
                    if (index == 0 && trimmed == "---") {
                        inFrontmatter = true
                        addStyle(SpanStyle(color = frontmatterColor), lineStart, lineEnd)
                    } else if (inFrontmatter) {
                        addStyle(SpanStyle(color = frontmatterColor), lineStart, lineEnd)
                        // The closing "---" line is styled before the flag clears, so both
                        // delimiter lines get the frontmatter color.
                        if (trimmed == "---") inFrontmatter = false
                    } else if (trimmed.startsWith("```")) {
                        // Any line that starts with three backticks toggles the fence, so a fence
                        // with an info string such as a language name also opens or closes a
                        // block.
                        fenceOpen = !fenceOpen
                        addStyle(SpanStyle(color = codeColor, fontWeight = FontWeight.Bold), lineStart, lineEnd)
                    } else if (fenceOpen) {
                        addStyle(SpanStyle(color = codeColor, background = codeBackground), lineStart, lineEnd)
                    } else if (headingPattern.matches(trimmed)) {
                        addStyle(SpanStyle(color = headingColor, fontWeight = FontWeight.Bold), lineStart, lineEnd)
                    } else {
                        // The marker range is shifted by the indent because the match is made on
                        // the trimmed line; for "  - item" the indent is 2 and "- " is 2 long, so
                        // characters 2 to 4 are styled.
                        listPattern.find(trimmed)?.let { match ->
                            addStyle(
                                SpanStyle(color = markerColor, fontWeight = FontWeight.Bold),
                                lineStart + indent,
                                lineStart + indent + match.value.length,
                            )
                        }
                        if (trimmed.startsWith(">")) {
                            addStyle(SpanStyle(color = markerColor, fontStyle = FontStyle.Italic), lineStart, lineEnd)
                        }

                        // The inline patterns run on the untrimmed line, so their ranges are
                        // already relative to lineStart. The inclusive range.last needs +1 for the
                        // exclusive end. Overlapping spans all apply.
                        inlineCodePattern.findAll(line).forEach { match ->
                            addStyle(
                                SpanStyle(color = codeColor, fontFamily = FontFamily.Monospace, background = codeBackground),
                                lineStart + match.range.first,
                                lineStart + match.range.last + 1,
                            )
                        }
                        boldPattern.findAll(line).forEach { match ->
                            addStyle(
                                SpanStyle(fontWeight = FontWeight.Bold),
                                lineStart + match.range.first,
                                lineStart + match.range.last + 1,
                            )
                        }
                        italicPattern.findAll(line).forEach { match ->
                            addStyle(
                                SpanStyle(fontStyle = FontStyle.Italic),
                                lineStart + match.range.first,
                                lineStart + match.range.last + 1,
                            )
                        }
                        linkPattern.findAll(line).forEach { match ->
                            addStyle(SpanStyle(color = linkColor), lineStart + match.range.first, lineStart + match.range.last + 1)
                        }
                    }

                    // Adding 1 steps over the newline that split removed.
                    offset = lineEnd + 1
                }
            }

        // An identity mapping holds because only styles are added and no characters are inserted
        // or removed.
        return TransformedText(formattedText, OffsetMapping.Identity)
    }

    private companion object {
        private val headingPattern = Regex("""^#{1,6}\s.*""")
        private val listPattern = Regex("""^(?:[-*+]|\d+\.)\s""")
        private val inlineCodePattern = Regex("""`[^`\n]+`""")
        private val boldPattern = Regex("""\*\*[^*\n]+\*\*|__[^_\n]+__""")
        /**
         * The lookarounds stop a single asterisk inside a bold pair from counting as italic, and
         * stop an underscore inside a word from starting italics.
         */
        private val italicPattern = Regex("""(?<![*\w])\*[^*\n]+\*(?!\*)|(?<![_\w])_[^_\n]+_(?!\w)""")
        private val linkPattern = Regex("""\[[^\]\n]+]\([^)\n]+\)""")
    }
}
