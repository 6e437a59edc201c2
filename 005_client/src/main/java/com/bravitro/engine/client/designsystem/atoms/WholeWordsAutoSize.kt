package com.bravitro.engine.client.designsystem.atoms

import androidx.compose.foundation.text.TextAutoSize
import androidx.compose.foundation.text.modifiers.TextAutoSizeLayoutScope
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.TextUnit

/**
 * A [TextAutoSize] that shrinks the font from [largest] toward [smallest] in 5% steps
 * until no line break falls inside a word. If even [smallest] still breaks a word,
 * [smallest] is used.
 */
internal data class WholeWords(
    val largest: TextUnit,
    val smallest: TextUnit,
) : TextAutoSize {
    override fun TextAutoSizeLayoutScope.getFontSize(
        constraints: Constraints,
        text: AnnotatedString,
    ): TextUnit {
        // Without a bounded width no line can wrap, so no word can split and shrinking would gain
        // nothing.
        if (!constraints.hasBoundedWidth) return largest

        val minPx = smallest.toPx()
        var currentPx = largest.toPx()

        // Each pass lays the text out again; the loop ends once no word is split
        // or the smallest size has been reached.
        while (true) {
            // Every pass is a full layout, so going from largest to smallest costs about 14
            // passes, since 0.95^14 is about 0.49.
            val layout = performLayout(constraints, text, currentPx.toSp())
            val changed =
                (0 until layout.lineCount - 1).any { line ->
                    val breakPos = layout.getLineEnd(line, visibleEnd = false)
                    // A line end at 0 or at the text end is no break inside the text; the range
                    // check also keeps both index reads in bounds.
                    breakPos in 1 until text.length &&
                        !text[breakPos - 1].isWhitespace() &&
                        !text[breakPos].isWhitespace() &&
                        // A break right after a hyphen, dash or slash does not split a word.
                        text[breakPos - 1] !in BREAK_CHARACTERS
                }
            // Checking the floor here lets the smallest size be laid out once before it is
            // returned, even if words still split.
            if (!changed || currentPx <= minPx) {
                return currentPx.toSp()
            }
            // Shrink by 5% per step, never below the smallest size.
            currentPx = (currentPx * 0.95f).coerceAtLeast(minPx)
        }
    }
}

/** Characters after which a line break is not treated as splitting a word. */
private const val BREAK_CHARACTERS = "-\u2010\u2013\u2014/"
