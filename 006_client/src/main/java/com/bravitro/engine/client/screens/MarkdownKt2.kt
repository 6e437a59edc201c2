/*
 * Renders Markdown text and prepares it for display and for locating answer marks. The composable
 * picks between a page-text surface and a drawn fallback, and opens a sheet explaining a tapped
 * answer mark. For text that is still arriving, stripStreamingCursor and trimTrailingPartial
 * repair only the last line: they close an open code fence, drop lone block markers, unfinished
 * tables and unfinished links, and balance backticks or bold markers. appendSanitizedSegment
 * separates adjacent links, tightens spaces inside bold pairs and escapes dollar signs, and it
 * skips over escapes, code spans and link targets while doing so. Marks are found by reducing both
 * the mark and the text to normalized plain words.
 */
package com.bravitro.engine.client.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.UriHandler
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.bravitro.engine.api.common.LinkResolver
import com.bravitro.engine.api.common.SourceFormatter
import com.bravitro.engine.api.session.AnswerMark
import com.bravitro.engine.client.LocalStringResolver
import com.bravitro.engine.client.strings.UiString
import com.bravitro.engine.client.theme.GlassModalBottomSheet
import kotlin.math.max
import kotlin.math.min

/**
 * Chooses between the page-text surface and DrawnMarkdownBody; only the latter receives focus and
 * sources.
 */
@Composable
fun MarkdownBody(content: String, modifier: Modifier = Modifier, onOpenFile: ((String) -> Unit)? = null, marks: List<AnswerMark> = emptyList(), focus: MarkSelection? = null, streaming: Boolean = false, sources: List<SourceFormatter.Entry> = emptyList()) {
    if (isPageTextDocumentSurfaceAvailable) {
        // Keyed on content, so an open mark sheet closes whenever the text changes.
        val markState = remember(content) { mutableStateOf<AnswerMark?>(null) }
        val formatter = remember { MarkdownFormatter() }
        // While streaming, the text goes through MarkdownFormatter.render; once finished it goes
        // through sanitizeMarkdown instead, and the cached result is rebuilt when either key
        // changes.
        val rendered = remember(content, streaming) {
            if (streaming) formatter.render(content) else sanitizeMarkdown(content)
        }
        // No mark can be shown or tapped until streaming ends.
        val pageMarks = if (streaming) emptyList() else marks
        // Remembered per state holder so the callback keeps its identity across recompositions; a
        // tap stores the mark, which opens the sheet below.
        val onMark = remember(markState) { { mark: AnswerMark ->
            markState.value = mark
        } }
        PageTextDocument(
            rendered,
            modifier,
            onOpenFile,
            pageMarks,
            onMark
        )
        val open = markState.value
        // Dismissing the sheet clears the state, which removes the sheet on the next composition.
        if (open != null) {
            GlassModalBottomSheet(
                { markState.value = null },
                Modifier.testTag("engine.document.flag_sheet")
            ) {
                MarkExplanation(open)
            }
        }
    } else {
        DrawnMarkdownBody(content, modifier, onOpenFile, marks, focus, streaming, sources)
    }
}

/**
 * Lays out a scrollable column with a localized title above the SourceRows list.
 */
@Composable
fun SourcesSheetContent(items: List<SourceItem>, onOpen: (String) -> Unit) {
    Column(
        Modifier
            .fillMaxWidth()
            .verticalScroll(rememberScrollState())
            .padding(start = 24.dp, end = 24.dp, bottom = 32.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.Start
    ) {
        val appLocal = LocalStringResolver.current
        Text(
            appLocal.resolve(UiString.CHECK_SOURCES_TITLE),
            style = MaterialTheme.typography.titleMedium
        )
        SourceRows(items, onOpen)
    }
}

/**
 * Splits on single spaces only, so tabs stay inside words; each word is escaped literally and the
 * words are joined by a one-or-more-whitespace pattern, so "a  b" matches a, any whitespace run,
 * then b. Returns null for empty or all-space text.
 */
fun wordsToRegex(s: String): Regex? {
    val parts = s.split(' ').filter { str -> !str.isEmpty() }
    if (parts.isEmpty()) {
        return null
    }
    val join = parts.joinToString("\\s+") { str -> Regex.escape(str) }
    return Regex(join)
}

/**
 * Both sides go through the same plain-text normalization, so markup, link targets and line breaks
 * in s don't block a match; an empty mark never matches.
 */
fun containsAnswerMark(s: String, mark: AnswerMark): Boolean {
    val regex = wordsToRegex(toPlainText(mark.text))
    return if (regex != null) regex.containsMatchIn(normalizeText(s)) else false
}

/**
 * BLOCK_PREFIX has no multiline flag, so only one heading, bullet, number or quote prefix at the
 * very start of the string is removed.
 */
fun toPlainText(s: String): String = normalizeText(BLOCK_PREFIX.replace(s, ""))

/**
 * Links that LinkResolver maps go to onInternal, and nothing happens if it is null; otherwise only
 * https URLs, matched case-insensitively, are opened, and any other scheme is ignored.
 */
fun openLink(s: String, uriHandler: UriHandler, onInternal: ((String) -> Unit)?) {
    val resolve = LinkResolver.resolve(s)
    when {
        resolve != null -> onInternal?.invoke(resolve)
        s.startsWith("https://", ignoreCase = true) -> uriHandler.openUri(s)
    }
}

/**
 * Matches one to six '#', a '-', '*' or '+' bullet, a number of up to three digits with '.' or
 * ')', or a '>' quote, after optional leading whitespace.
 */
val BLOCK_PREFIX = Regex("^\\s*(#{1,6}\\s+|[-*+]\\s+|\\d{1,3}[.)]\\s+|>\\s*)")

/**
 * Matches a line made only of marker characters or a bare list number, such as "##", "-" or "12.",
 * indented at most three spaces.
 */
internal val BLOCK_MARKER_ONLY = Regex("^ {0,3}([-*+=_#>|]+|\\d{1,9}[.)]?)\\s*$")

internal val BOLD_MARKER = Regex("\\*\\*")

/**
 * Matches a table separator row such as "| :--- | ---: |", with optional outer pipes and alignment
 * colons.
 */
internal val TABLE_DELIMITER = Regex("^\\s*\\|?\\s*:?-+:?\\s*(\\|\\s*:?-+:?\\s*)*\\|?\\s*$")

/**
 * Group 1 holds the fence run, so its character and length can be compared with the opening fence.
 */
internal val CODE_FENCE = Regex("^ {0,3}(`{3,}|~{3,})")

/**
 * Group 1 keeps the link text, so replacing a match with it drops the target.
 */
private val LINK_PATTERN = Regex("\\[([^\\]]*)\\]\\([^)]*\\)")

private val EMPHASIS_MARKERS = Regex("[*_`]{1,3}")

val WHITESPACE_RUN = Regex("\\s+")

/**
 * Supplies 0.8 to readers when no value is provided.
 */
val LocalContentAlpha: ProvidableCompositionLocal<Float> = staticCompositionLocalOf { CONTENT_ALPHA }

fun sanitizeMarkdown(s: String): String = MarkdownSanitizer().transformLines(s)

private fun transformWith(s: String, function: (String, StringBuilder) -> Unit): String =
    MarkdownSanitizer(
        transform = function
    ).transformLines(s)

const val ANSWER_MARK_PREFIX = "answer-mark-"

const val CONTENT_ALPHA = 0.8f

fun stripStreamingCursor(s: String): String {
    val i = s.indexOf("\u258d")
    return if (i < 0) {
        trimTrailingPartial(s)
    } else {
        val substring = s.substring(0, i)
        val str = s.substring(i)
        trimTrailingPartial(substring) + str
    }
}

// Removes the spaces just inside "**" pairs so the emphasis renders; keeps them outside when the pair touches a word.
private fun normalizeBoldSpacing(s: String): String {
    // Text with "***" or any backtick is returned as it is.
    if (!(s.contains("***") || s.contains('`'))) {
        var i = s.indexOf("**")
        if (i >= 0) {
            val positions = arrayListOf<Int>()
            while (i >= 0) {
                positions.add(i)
                // Searching from i + 2 keeps matches non-overlapping, so "****" yields two
                // positions.
                i = s.indexOf("**", i + 2)
            }
            val size = positions.size
            // An odd count means a pair is still open, so nothing is changed.
            if (size % 2 != 0) {
                return s
            }
            val sb = StringBuilder(s.length)
            var copied = 0
            // Example: in "a** b **c" the positions are 1 and 6 and the inner text is " b "; both
            // sides touch letters, so the spaces move outside, giving "a **b** c". A standalone
            // "** b **" becomes "**b**".
            for (next in positions.chunked(2)) {
                val tmpMark = next[0]
                val end = next[1]
                val substring = s.substring(tmpMark + 2, end)
                // Blank pairs such as "** **" leave copied unchanged, so they are copied verbatim
                // by a later append.
                if (!substring.isBlank()) {
                    val wordBefore = tmpMark > 0 && s[tmpMark - 1].isLetterOrDigit()
                    val wordAfter = end + 2 < s.length && s[end + 2].isLetterOrDigit()
                    sb.append(s, copied, tmpMark)
                    sb.append(if (wordBefore) substring.takeWhile { it.isWhitespace() } else "")
                    sb.append("**")
                    sb.append(substring.trim())
                    sb.append("**")
                    sb.append(if (wordAfter) substring.takeLastWhile { it.isWhitespace() } else "")
                    copied = end + 2
                }
            }
            sb.append(s, copied, s.length)
            return sb.toString()
        }
    }
    return s
}

private fun trimTrailingPartial(s: String): String {
    // The last line begins after the final newline, or at 0 for single-line text; the table lambda
    // runs only if tailOf reaches that check.
    val lineStart = s.lastIndexOf('\n') + 1
    val tail = tailOf(s, lineStart, joinLinesBefore(s, lineStart)) { tableStartOf(s, lineStart) }
    return s.substring(0, tail.prefix) + tail.tail
}

// Closes or drops whatever is left unfinished on the last line of a streamed text.
private inline fun tailOf(s: String, i: Int, fence: String?, tableStart: () -> Int?): PrefixedText {
    // Inside an open fence the line is kept, and unless it is a matching close (same character, at
    // least as long) the fence is appended on a new line: fence "```" with last line "x" gives
    // "x\n```". An empty last line gets the fence with no extra newline.
    if (fence != null) {
        val closing = CODE_FENCE.find(s.substring(i))?.groupValues?.get(1)
        val closed = closing != null && closing[0] == fence[0] && closing.length >= fence.length
        val suffix = if (closed) "" else (if (i == s.length) "" else "\n") + fence
        return PrefixedText(i, s.substring(i) + suffix)
    }
    var line = s.substring(i)
    // A line of only markers, or one that opens a fence, is dropped by returning just the offset
    // i.
    if (BLOCK_MARKER_ONLY.matches(line) || CODE_FENCE.containsMatchIn(line)) {
        return PrefixedText(i)
    }
    val start = tableStart()
    if (start != null) {
        return PrefixedText(start)
    }
    // An unfinished link is cut at its last '[' when no ']' follows, or when "](" has no ')' yet,
    // so "see [doc](htt" becomes "see ".
    val bracket = line.lastIndexOf('[')
    if (bracket >= 0) {
        val close = line.indexOf(']', bracket)
        if (close < 0 || (close + 1 < line.length && line[close + 1] == '(' && line.indexOf(')', close) < 0)) {
            line = line.substring(0, bracket)
        }
    }
    // An odd backtick count closes the span with one backtick. Otherwise, in lines without "***"
    // or backticks, an odd number of "**" is balanced: "a **bold" becomes "a **bold**", while "a
    // **" with nothing after the marker becomes "a ".
    val backticks = line.count { it == '`' }
    val closer = if (backticks % 2 != 0) {
        "`"
    } else if (!line.contains("***") && !line.contains('`')) {
        if (BOLD_MARKER.findAll(line).count() % 2 != 0) {
            val lastBold = line.lastIndexOf("**")
            if (line.substring(lastBold + 2).isBlank()) {
                line = line.substring(0, lastBold)
                ""
            } else {
                "**"
            }
        } else {
            ""
        }
    } else {
        ""
    }
    return PrefixedText(i, line + closer)
}

/**
 * Returns null unless a pipe table starts at the last paragraph break. A header without a valid
 * separator row is cut at the table start; with a separator, only the unfinished last row is cut.
 * If the break is at 0, "|a|\n|-|\n|1" gives lineStart 8 and keeps "|a|\n|-|\n".
 */
private fun tableStartOf(s: String, i: Int): Int? {
    val start = findLastMatchIndex(s)
    if (start > i) {
        return null
    }
    // The piece after the final newline is dropped, and the second line must be the separator row.
    val lines = s.substring(start, i).split('\n').dropLast(1)
    val hasDelimiter = lines.size >= 2 && TABLE_DELIMITER.matches(lines[1])
    return tableEndIndex(start, s.substring(start).trimStart().startsWith('|'), hasDelimiter, i, s.length)
}

/**
 * With a separator, a row is unfinished only when text follows the last newline; text ending in a
 * newline gives null.
 */
internal fun tableEndIndex(start: Int, startsWithPipe: Boolean, hasDelimiter: Boolean, lineStart: Int, length: Int): Int? =
    if (!startsWithPipe) null else if (!hasDelimiter) start else if (lineStart < length) lineStart else null

/**
 * The return value of isFenceLine is unused; only the fence LineJoiner holds after every line
 * before i matters.
 */
private fun joinLinesBefore(s: String, i: Int): String? {
    val lineJoiner = LineJoiner()
    for (line in s.substring(0, i).split('\n')) {
        lineJoiner.isFenceLine(line)
    }
    return lineJoiner.fence
}

/**
 * Feeds each character from i into ParagraphBreakTracker; the result is never less than i.
 */
fun findLastMatchIndex(s: String, i: Int = 0): Int {
    val tracker = ParagraphBreakTracker()
    for (index in i until s.length) {
        tracker.feed(s[index], index)
    }
    return max(i, tracker.breakOffset)
}

/**
 * Link targets are stripped, links reduced to their text, emphasis runs removed, then whitespace
 * collapsed and trimmed: "**Go** to [docs](x)" becomes "Go to docs".
 */
private fun normalizeText(s: String): String =
    WHITESPACE_RUN.replace(EMPHASIS_MARKERS.replace(LINK_PATTERN.replace(stripLinkUrls(s), "\$1"), ""), " ").trim()

/**
 * Unlike containsAnswerMark, s is only whitespace-normalized, so the mark must appear with the
 * same markup. indexMap maps normalized positions back to s, giving an inclusive range from the
 * first to the last matched character; null if the mark is empty or absent.
 */
fun findMarkRange(s: String, mark: AnswerMark): IntRange? {
    val trimmed = WhitespaceNormalizer(toPlainText(mark.text)).normalized.trim()
    if (trimmed.isEmpty()) {
        return null
    }
    val normalizer = WhitespaceNormalizer(s)
    val i = normalizer.normalized.indexOf(trimmed)
    return if (i < 0) null else IntRange(normalizer.indexMap[i], normalizer.indexMap[i + trimmed.length - 1])
}

/**
 * Skips the sanitizer pass when no "](" appears.
 */
private fun stripLinkUrls(s: String): String = if (!s.contains("](")) s else transformWith(s, AppendLinksReference)

/**
 * Separates links, then tightens bold spacing, then escapes dollars; each step runs only when its
 * trigger text is present.
 */
internal fun appendSanitizedSegment(s: String, builder: StringBuilder) {
    var tmpMark = s
    if (s.contains("](")) {
        val sb = StringBuilder()
        appendWithSeparatedLinks(tmpMark, sb)
        tmpMark = sb.toString()
    }
    if (tmpMark.contains("**")) {
        tmpMark = normalizeBoldSpacing(tmpMark)
    }
    if (tmpMark.contains('$')) {
        appendEscapedChars(tmpMark, builder)
    } else {
        builder.append(tmpMark)
    }
}

// Escapes '$' outside escapes, code spans and link targets.
private fun appendEscapedChars(s: String, builder: StringBuilder) {
    var i = 0
    while (i < s.length) {
        val c = s[i]
        when {
            // The backslash and its next character are copied together, so an already escaped "\$"
            // is not escaped twice.
            c == '\\' -> {
                val end = min(i + 2, s.length)
                builder.append(s, i, end)
                i = end
            }

            // A code span is copied through its matching closing run, so a '$' inside it stays
            // literal.
            c == '`' -> {
                val end = endOfBacktickRun(s, i)
                builder.append(s, i, end)
                i = end
            }

            c == ']' && i + 1 < s.length && s[i + 1] == '(' -> {
                val end = endOfLinkUrl(s, i)
                builder.append(s, i, end)
                i = end
            }

            // Example: "cost $5 `$x`" becomes "cost \$5 `$x`".
            c == '$' -> {
                builder.append("\\\$")
                i++
            }

            else -> {
                builder.append(c)
                i++
            }
        }
    }
}

/**
 * Uses the same skipping rules as appendEscapedChars and copies s unchanged except between links:
 * "[a](x)[b](y)" becomes "[a](x) [b](y)".
 */
internal fun appendWithSeparatedLinks(s: String, builder: StringBuilder) {
    var i = 0
    while (i < s.length) {
        val c = s[i]
        // next ends the unit starting at i: an escape pair, a whole code span, a link target
        // through its closing paren, or one character. After ']', next - i > 1 only when a target
        // was consumed.
        val next = when {
            c == '\\' -> min(i + 2, s.length)
            c == '`' -> endOfBacktickRun(s, i)
            c == ']' && i + 1 < s.length && s[i + 1] == '(' -> endOfLinkUrl(s, i)
            else -> i + 1
        }
        builder.append(s, i, next)
        // A link directly followed by another one gets a space between them.
        if (c == ']' && next - i > 1 && next < s.length && s[next] == '[') {
            builder.append(' ')
        }
        i = next
    }
}

/**
 * Returns the index just past the closing run of equal length: "``a`b``" returns 7, since the
 * single backtick at 3 doesn't close it. An unmatched run returns the index after the opening run,
 * so the rest is scanned normally.
 */
private fun endOfBacktickRun(s: String, i: Int): Int {
    var runEnd = i
    while (runEnd < s.length && s[runEnd] == '`') {
        runEnd++
    }
    val close = findBacktickRun(s, runEnd, runEnd - i)
    return if (close < 0) runEnd else close + (runEnd - i)
}

/**
 * Starts at the '(' after ']', so depth reaches 1 at once; nested parens are balanced, and
 * "](a(b)c)" returns 8. An unclosed target runs to the end of s.
 */
private fun endOfLinkUrl(s: String, i: Int): Int {
    var depth = 0
    var pos = i + 1
    while (pos < s.length) {
        if (s[pos] == '(') {
            depth++
        }
        if (s[pos] == ')') {
            depth--
            if (depth == 0) {
                break
            }
        }
        pos++
    }
    return min(pos + 1, s.length)
}

/**
 * Runs longer or shorter than count are skipped whole; returns the start of the first run of
 * exactly count backticks, or -1.
 */
private fun findBacktickRun(s: String, i: Int, count: Int): Int {
    var pos = i
    while (pos < s.length) {
        if (s[pos] != '`') {
            pos++
        } else {
            var runEnd = pos
            while (runEnd < s.length && s[runEnd] == '`') {
                runEnd++
            }
            if (runEnd - pos == count) {
                return pos
            }
            pos = runEnd
        }
    }
    return -1
}
