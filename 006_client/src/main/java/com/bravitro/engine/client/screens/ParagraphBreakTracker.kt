package com.bravitro.engine.client.screens

/**
 * Tracks blank lines in a stream of characters: a line break that follows
 * another line break with only spaces or tabs in between records the offset
 * just past it.
 */
internal class ParagraphBreakTracker {

    private var afterNewline = false
    var breakOffset: Int = 0
        private set

    fun feed(c: Char, i: Int) {
        if (c == '\n') {
            // In "a\n \nb" the break at index 3 sets breakOffset to 4; each further consecutive
            // break moves it on.
            if (afterNewline) breakOffset = i + 1
            afterNewline = true
        } else if (c != ' ' && c != '\t') {
            afterNewline = false
        }
    }
}
