package com.bravitro.engine.client.screens

/**
 * Tracks whether the previous line was blank: two consecutive newlines with only
 * whitespace between them record where the next paragraph starts.
 */
private class LastCharIndexTracker {
    private var blankLineSeen = false
    var offset: Int = 0
        private set

    fun consume(c: Char, i: Int) {
        when {
            c == '\n' -> {
                // For "a\n\nb" the second newline is at index 2, so offset becomes 3, where 'b'
                // starts.
                if (blankLineSeen) offset = i + 1
                blankLineSeen = true
            }

            c == ' ' || c == '\t' -> {} // Whitespace-only lines are still blank lines.
            else -> blankLineSeen = false
        }
    }
}
