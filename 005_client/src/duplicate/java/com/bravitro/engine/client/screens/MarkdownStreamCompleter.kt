/*
 * Turns growing snapshots of streamed text into renderable Markdown, sanitizing each finished line
 * once and caching it, so each call only completes the unterminated tail. Each feed call checks
 * that the new snapshot extends the one before it, and resets all state when it does not. A block
 * boundary found by the paragraph-break tracker records a commit point, the rendered length and
 * the open fence. A held-back table rolls output back to that point. The tail then gets its code
 * fence, backticks or bold closed, or an unfinished link dropped, before a fresh sanitizer renders
 * it.
 */
package com.bravitro.engine.client.screens

/**
 * Incremental Markdown completer for streaming text: closed lines are rendered once and cached,
 * and only the still-open tail is completed on each call.
 */
internal class MarkdownStreamCompleter {
    private var lineState = MarkdownSanitizer()
    /**
     * Index just past the last consumed newline, and everything before it is already in rendered.
     */
    private var scanPos = 0
    private var boundaryScanner = ParagraphBreakTracker()
    private val rendered = StringBuilder()
    // Length of the rendered text and the open fence at the last block boundary.
    private var committedLength = 0
    private var committedFence: String? = null
    // Lines seen since the last block boundary.
    private var blockLines = 0
    /**
     * First non-whitespace character of the current block, where '|' marks a possible table.
     */
    private var blockFirstChar: Char? = null
    /**
     * Set from the block's second line, the row a table delimiter must occupy.
     */
    private var tableSeparatorSeen = false

    /** Consume one snapshot and return it as completed Markdown. */
    public fun feed(input: String): String {
        // Everything from the cursor glyph on is passed through untouched.
        val cursor = input.indexOf("\u258d")
        val markdown = if (cursor < 0) input else input.substring(0, cursor)

        // The cached state only holds while the input keeps extending what was already consumed.
        if (markdown.length < scanPos || !markdown.regionMatches(0, lastInput, 0, scanPos)) {
            // Example: after consuming "a\nb\n" (scanPos 4), the snapshot "a\nc" is shorter and
            // resets, while "a\nb\nc" keeps the cache.
            scanPos = 0
            lineState = MarkdownSanitizer()
            boundaryScanner = ParagraphBreakTracker()
            rendered.clear()
            committedLength = 0
            committedFence = null
            blockLines = 0
            blockFirstChar = null
            tableSeparatorSeen = false
        }

        var newline = markdown.indexOf('\n', scanPos)
        while (newline >= 0) {
            val line = markdown.substring(scanPos, newline)
            rendered.append(lineState.transformLine(line)).append('\n')
            // Each character, newline included, goes in with its absolute index, so breakOffset
            // can be compared with newline + 1.
            for (index in scanPos..newline) {
                boundaryScanner.feed(markdown[index], index)
            }
            // A break ending right after this newline closes the block, so the current rendered
            // length and the fence still open become the commit point.
            if (boundaryScanner.breakOffset == newline + 1) {
                committedLength = rendered.length
                committedFence = lineState.fence
                blockLines = 0
                blockFirstChar = null
                tableSeparatorSeen = false
            } else {
                if (blockFirstChar == null) {
                    blockFirstChar = line.firstOrNull { !it.isWhitespace() }
                }
                // blockLines is 1 only while handling the block's second line, because the
                // increment comes after this check.
                if (blockLines == 1) {
                    tableSeparatorSeen = TABLE_DELIMITER.matches(line)
                }
                blockLines++
            }
            scanPos = newline + 1
            newline = markdown.indexOf('\n', scanPos)
        }
        // Stored after the loop, and the next call compares its prefix up to scanPos against this.
        lastInput = markdown

        val start = scanPos
        val fence = lineState.fence
        val tail: PrefixedText
        if (fence != null) {
            // Inside a code fence: close it unless the tail already carries a matching closer.
            val closing = CODE_FENCE.find(markdown.substring(start))?.groupValues?.get(1)
            // The closer must use the fence's character and be at least as long, so ``` is closed
            // by ```` but not by ~~~.
            val closes = closing != null && closing[0] == fence[0] && closing.length >= fence.length
            // An empty tail takes the fence as is, and otherwise a newline puts the fence on its
            // own line.
            val suffix = if (closes) "" else (if (start == markdown.length) "" else "\n") + fence
            tail = PrefixedText(start, markdown.substring(start) + suffix)
        } else {
            var text = markdown.substring(start)
            if (!BLOCK_MARKER_ONLY.matches(text) && !CODE_FENCE.containsMatchIn(text)) {
                val firstChar = blockFirstChar ?: markdown.substring(scanPos).firstOrNull { !it.isWhitespace() }
                // A non-null result holds back a table block and becomes the tail's prefix in
                // place of start.
                val heldStart = tableEndIndex(
                    boundaryScanner.breakOffset,
                    firstChar == '|',
                    blockLines >= 2 && tableSeparatorSeen,
                    scanPos,
                    markdown.length,
                )
                if (heldStart != null) {
                    tail = PrefixedText(heldStart)
                } else {
                    // Drop an unfinished link from the tail.
                    val open = text.lastIndexOf('[')
                    // Example: "see [docs](http" has '(' after ']' but no ')', so the tail is cut
                    // to "see ".
                    if (open >= 0) {
                        val close = text.indexOf(']', open)
                        if (close < 0 ||
                            (close + 1 < text.length && text[close + 1] == '(' && text.indexOf(')', close) < 0)
                        ) {
                            text = text.substring(0, open)
                        }
                    }
                    val ticks = text.count { it == '`' }
                    val closer = if (ticks % 2 != 0) {
                        "`"
                    } else if (!text.contains("***") && !text.contains('`')) {
                        // Bold is balanced only when there is no backtick or "***". A tail ending
                        // in "**" and blanks loses that marker rather than getting a closer.
                        if (BOLD_MARKER.findAll(text).count() % 2 != 0) {
                            val marker = text.lastIndexOf("**")
                            if (text.substring(marker + 2).isBlank()) {
                                text = text.substring(0, marker)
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
                    tail = PrefixedText(start, text + closer)
                }
            } else {
                tail = PrefixedText(start)
            }
        }

        // Starting at scanPos keeps every cached line under the current fence, and otherwise
        // output rolls back to committedLength under committedFence.
        val atLineStart = tail.prefix == scanPos
        // The cursor glyph and what follows are reattached after completion, so the closers come
        // before the cursor.
        val text = if (cursor < 0) tail.tail else tail.tail + input.substring(cursor)
        return rendered.substring(0, if (atLineStart) rendered.length else committedLength) +
            MarkdownSanitizer(if (atLineStart) lineState.fence else committedFence).transformLines(text)
    }

    /**
     * The previous call's snapshot with the cursor part removed.
     */
    private var lastInput: String = ""
}
