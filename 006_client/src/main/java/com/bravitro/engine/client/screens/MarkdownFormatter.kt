/*
 * Turns a growing markdown string into displayable markdown on each render call. Completed lines
 * go through one long-lived MarkdownSanitizer and a ParagraphBreakTracker, and each block end
 * saves the output length and the open fence as a rollback point. The unfinished tail is re-routed
 * and formatted afresh on every call. All the fields form one state that is reset together.
 */
package com.bravitro.engine.client.screens

/**
 * Incrementally formats streamed markdown: completed lines are formatted once and cached, and
 * only the unfinished tail is re-formatted on each call. Input that doesn't extend the previously
 * seen text restarts the formatting from scratch.
 */
class MarkdownFormatter {
  private var previousInput: String = ""
  private var consumedLength = 0

  private var formatter = MarkdownSanitizer()
  private var scanner = ParagraphBreakTracker()

  // Formatted completed lines; [stableLength] marks the end of the last closed block and
  // [pendingStyle] the fence open there.
  private val output = StringBuilder()
  private var stableLength = 0
  private var pendingStyle: String? = null

  // State of the current block: how many lines it has, its first non-blank character, and
  // whether its second line is a table delimiter row.
  private var lineCount = 0
  private var firstNonSpace: Char? = null
  private var tableFlag = false

  fun render(rawText: String): String {
    // Nothing from the cursor character on takes part in the cached formatting state.
    val cursorIndex = rawText.indexOf("\u258d")
    val visible = if (cursorIndex < 0) rawText else rawText.substring(0, cursorIndex)
    // Input that doesn't extend the previously seen text: start over.
    if (visible.length < consumedLength || !visible.regionMatches(0, previousInput, 0, consumedLength)) {
      consumedLength = 0
      formatter = MarkdownSanitizer()
      scanner = ParagraphBreakTracker()
      output.clear()
      stableLength = 0
      pendingStyle = null
      lineCount = 0
      firstNonSpace = null
      tableFlag = false
    }

    var newlineIndex = visible.indexOf('\n', consumedLength)
    while (newlineIndex >= 0) {
      val line = visible.substring(consumedLength, newlineIndex)
      output.append(formatter.transformLine(line)).append('\n')
      // Each character, newline included, is fed exactly once with its absolute index, because
      // consumedLength only moves forward.
      for (i in consumedLength..newlineIndex) scanner.feed(visible[i], i)
      if (scanner.breakOffset == newlineIndex + 1) {
        // A completed block's style and format can no longer change.
        stableLength = output.length
        pendingStyle = formatter.fence
        lineCount = 0
        firstNonSpace = null
        tableFlag = false
      } else {
        if (firstNonSpace == null) firstNonSpace = line.firstOrNull { !it.isWhitespace() }
        // lineCount is 1 only while the block's second line is being read.
        if (lineCount == 1) tableFlag = TABLE_DELIMITER.matches(line)
        lineCount++
      }
      consumedLength = newlineIndex + 1
      newlineIndex = visible.indexOf('\n', consumedLength)
    }
    previousInput = visible

    // The unfinished last line: close an open code fence, withhold bare block markers, fences and
    // table blocks still being written, and close unbalanced inline markup.
    val pending = visible.substring(consumedLength).let { tail ->
      val fence = formatter.fence
      when {
        fence != null -> {
          val open = CODE_FENCE.find(tail)?.groupValues?.get(1)
          // For example, a four-backtick line closes a three-backtick fence, but a tilde line does
          // not.
          val closes = open != null && open[0] == fence[0] && open.length >= fence.length
          // An empty tail gets the fence with no newline before it, while "x = 1" becomes "x = 1",
          // a newline and the fence.
          PrefixedText(
            prefix = consumedLength,
            // Close the open fence unless the tail already does.
            tail = tail + (if (closes) "" else (if (consumedLength == visible.length) "" else "\n") + fence),
          )
        }
        BLOCK_MARKER_ONLY.matches(tail) || CODE_FENCE.containsMatchIn(tail) -> PrefixedText(consumedLength)
        else -> {
          // A table block still being written is withheld from the offset tableEndIndex reports.
          val firstCharacter = firstNonSpace ?: visible.substring(consumedLength).firstOrNull { !it.isWhitespace() }
          // Before the block has a completed line, its first character comes from the tail itself.
          val firstPipeBlockEnd = tableEndIndex(
            scanner.breakOffset, firstCharacter == '|', lineCount >= 2 && tableFlag,
            consumedLength, visible.length,
          )
          // Unless this offset equals consumedLength, the return below falls back to the last
          // closed block.
          if (firstPipeBlockEnd != null) {
            PrefixedText(firstPipeBlockEnd)
          } else {
          // A half-written link is hidden until it is complete.
          var hidden = tail
          // "see [docs](htt" is cut back to "see ", while "a [b] c" stays whole.
          tail.lastIndexOf('[')
            .takeIf { it >= 0 && (tail.indexOf(']', it) < 0 || (tail.indexOf(']', it) + 1 < tail.length && tail[tail.indexOf(']', it) + 1] == '(' && tail.indexOf(')', tail.indexOf(']', it)) < 0)) }
            ?.let { start -> hidden = tail.substring(0, start) }
          // Close whatever inline code or bold the tail leaves open.
          val closing = when {
            // "use `x" gains a closing backtick. Any triple star, or backticks that are already
            // balanced, skip the bold check.
            hidden.count { it == '`' } % 2 != 0 -> "`"
            "***" in hidden || '`' in hidden -> ""
            BOLD_MARKER.findAll(hidden).count() % 2 != 0 -> {
              // A dangling '**' with nothing after it is dropped rather than closed.
              val lastDoubleStar = hidden.lastIndexOf("**")
              // "hi **" becomes "hi ", while an unmatched "**" with text after it is closed
              // instead.
              if (hidden.substring(lastDoubleStar + 2).isBlank()) {
                hidden = hidden.substring(0, lastDoubleStar)
                ""
              } else {
                "**"
              }
            }
            else -> ""
          }
          PrefixedText(consumedLength, hidden + closing)
          }
        }
      }
    }
    val routed = pending
    // When the tail starts right after the cached lines, all cached output and the current fence
    // are used. Otherwise the output is cut back to stableLength and formatting resumes from
    // pendingStyle.
    val stableCurrent = routed.prefix == consumedLength
    // The cursor and anything after it stay at the end of the tail.
    val tailNormalized = if (cursorIndex < 0) routed.tail else routed.tail + rawText.substring(cursorIndex)
    // Cached closed blocks plus the freshly formatted rest.
    return output.substring(0, if (stableCurrent) output.length else stableLength) +
      MarkdownSanitizer(if (stableCurrent) formatter.fence else pendingStyle).transformLines(tailNormalized)
  }
}
