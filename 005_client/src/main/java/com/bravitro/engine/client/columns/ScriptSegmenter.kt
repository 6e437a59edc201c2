package com.bravitro.engine.client.columns

/** Splits text into script runs. */
public object ScriptSegmenter {

    private val LINK_PATTERN = Regex("(?:https?://|www\\.)\\S+|[\\p{L}\\p{N}._%+-]+@[\\p{L}\\p{N}.-]+\\.\\p{L}{2,}|[A-Za-z0-9-]+(?:\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}(?:/\\S*)?")

    private val NEUTRAL_SCRIPTS = setOf(
        Character.UnicodeScript.COMMON,
        Character.UnicodeScript.INHERITED,
        Character.UnicodeScript.UNKNOWN,
    )

    /** Scripts written without spaces between words. */
    public val noSpaceScripts: Set<Character.UnicodeScript> = setOf(
        Character.UnicodeScript.HAN,
        Character.UnicodeScript.HIRAGANA,
        Character.UnicodeScript.KATAKANA,
        Character.UnicodeScript.THAI,
    )

    /** Scripts that may follow each other within one run without splitting it. */
    public val alphabeticScripts: Set<Character.UnicodeScript> = setOf(
        Character.UnicodeScript.LATIN,
        Character.UnicodeScript.CYRILLIC,
        Character.UnicodeScript.GREEK,
    )

    /**
     * Hangul is counted double in width but is not in the no-space set, since Korean separates
     * words with spaces.
     */
    private val CJK_SCRIPTS = setOf(
        Character.UnicodeScript.HAN,
        Character.UnicodeScript.HIRAGANA,
        Character.UnicodeScript.KATAKANA,
        Character.UnicodeScript.HANGUL,
    )
    private val CJK_BLOCKS = setOf(
        Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION,
        Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS,
    )

    /** Replaces format placeholders, then link-like tokens (URLs, e-mail addresses, domains), with spaces. */
    public fun stripLinks(string: String): String =
        LINK_PATTERN.replace(FormatPlaceholders.simplePattern().replace(string, " "), " ")

    /** Groups the text into runs; nothing-but-neutrals yields no segments. */
    public fun segment(string: String): List<ScriptedText> {
        val segments = mutableListOf<ScriptedText>()
        val buffer = StringBuilder()
        // Insertion order matters: the last element is the script most recently seen in this run.
        val scripts = linkedSetOf<Character.UnicodeScript>()
        // Counts letters only; digits and marks alone never make a segment.
        var buffered = 0

        fun flush() {
            // Only runs that hold at least one letter become segments.
            if (buffered > 0) segments += ScriptedText(buffer.toString(), scripts.toSet())

            buffer.setLength(0)

            scripts.clear()

            buffered = 0
        }

        fun consume(char: Int) {
            when {
                Character.isLetter(char) -> {
                    val script = Character.UnicodeScript.of(char)
                        .takeUnless { it in NEUTRAL_SCRIPTS }

                    val last = scripts.lastOrNull()

                    // Neutral-script letters and the first letter of a run never split it.
                    if (script != null && last != null && script != last) {
                        // A change of script ends the run, except between two alphabetic scripts.
                        if (script in alphabeticScripts) {
                            // Latin after Cyrillic stays one run, but Latin after Han starts a new
                            // one.
                            if (last !in alphabeticScripts) flush()
                        } else {
                            flush()
                        }
                    }

                    buffer.appendCodePoint(char)

                    buffered++

                    if (script != null) {
                        // Removing then re-adding moves the script to the end, so lastOrNull
                        // reflects the latest letter.
                        scripts.remove(script)
                        scripts += script
                    }
                }
                // Digits and marks join the current run without adding a script.
                Character.isDigit(char) || isMark(char) -> buffer.appendCodePoint(char)
                else -> flush()
            }
        }

        // Placeholders and links are blanked first so their Latin letters do not form runs.
        stripLinks(string).codePoints().forEach(::consume)

        // Emits the final run, which no separator closed.
        flush()

        return segments
    }

    /**
     * Mark categories are compared as bytes because Character exposes them as Byte constants.
     */
    public fun isMark(char: Int): Boolean =
        when (Character.getType(char).toByte()) {
            Character.NON_SPACING_MARK,
            Character.COMBINING_SPACING_MARK,
            Character.ENCLOSING_MARK,
            -> true
            else -> false
        }

    /** Code point count where marks and format characters count zero and CJK characters count double. */
    public fun weightedLength(string: String): Int {
        fun weight(char: Int): Int = when {
            // For example "日本a" weighs 2 + 2 + 1 = 5, and a combining accent adds 0.
            isMark(char) || Character.getType(char).toByte() == Character.FORMAT -> 0

            Character.UnicodeScript.of(char) in CJK_SCRIPTS ||
                Character.UnicodeBlock.of(char) in CJK_BLOCKS -> 2

            else -> 1
        }

        return string.codePoints().map { weight(it) }.sum()
    }
}
