/*
 * Sorts letters into a fixed set of Unicode scripts by the range their UTF-16 code unit falls in,
 * and tallies scripts over text. forChar drops non-letters and hands the rest to the private range
 * table. isUnusualLetter and countScripts both build on forChar, and dominantScript takes the
 * largest tally from countScripts. Every method is a pure function of its argument.
 */
package com.bravitro.engine.api.common

import kotlin.text.CharCategory

/**
 * Unicode script from words comprising text.
 */
enum class Script
/**
 * language is null for every entry declared without an argument, including LATIN and OTHER.
 */
private constructor (val language: String? = null) {

    LATIN,
    CYRILLIC,
    GREEK("el"),
    ARMENIAN,
    HEBREW("he"),
    ARABIC,
    THAI("th"),
    GEORGIAN,
    HANGUL("ko"),
    KANA("ja"),
    HAN,
    OTHER;

    fun isCjk() = this in listOf(HAN, KANA, HANGUL)

    fun isHanOrKana() = this in listOf(HAN, KANA)

    fun isAlphabetic() = this in listOf(LATIN, CYRILLIC, GREEK, ARMENIAN)

    companion object ScriptFinder {

        // Digits, punctuation and whitespace give null rather than OTHER, so they are never
        // counted.
        fun forChar(c: Char) =
                if (!c.isLetter()) null else forCodePoint(c.toInt())

        fun isUnusualLetter(c: Char): Boolean =
                when (val script = forChar(c)) {
                    null ->
                        false

                    // A letter outside every listed range is unusual only when its category is
                    // OTHER_LETTER, not when it is, say, uppercase or lowercase.
                    Script.OTHER ->
                        c.category == CharCategory.OTHER_LETTER

                    else ->
                        !script.isAlphabetic()
                }

        // Ranges are half-open and do not overlap, so the first match is the only match; for
        // example 'é' (0xe9) falls in the first range and gives LATIN.
        private fun forCodePoint(cp: Int) =
                when (cp) {
                    in 0x0000 until 0x02b0, // IPA extensions.
                    in 0x1e00 until 0x1f00,
                    in 0x2c60 until 0x2c80,
                    in 0xa720 until 0xa800,
                    in 0xff21 until 0xff3b,
                    in 0xff41 until 0xff5b ->
                        LATIN

                    in 0x0370 until 0x0400,
                    in 0x1f00 until 0x2000 ->
                        GREEK

                    in 0x0400 until 0x0530,
                    in 0x1c80 until 0x1c90,
                    in 0xa640 until 0xa6a0 ->
                        CYRILLIC

                    in 0x0530 until 0x0590 ->
                        ARMENIAN

                    in 0x0590 until 0x0600,
                    in 0xfb1d until 0xfb50 ->
                        HEBREW

                    in 0x0600 until 0x0700,
                    in 0x0750 until 0x0780,
                    in 0x08a0 until 0x0900,
                    in 0xfb50 until 0xfe00,
                    in 0xfe70 until 0xff00 ->
                        ARABIC

                    in 0x0e00 until 0x0e80 ->
                        THAI

                    in 0x10a0 until 0x1100,
                    in 0x1c90 until 0x1cc0,
                    in 0x2d00 until 0x2d30 ->
                        GEORGIAN

                    in 0x1100 until 0x1200,
                    in 0x3130 until 0x3190,
                    in 0xa960 until 0xa980,
                    in 0xac00 until 0xd7b0,
                    in 0xd7b0 until 0xd800,
                    in 0xffa0 until 0xffdd ->
                        HANGUL

                    in 0x3040 until 0x3100,
                    in 0x31f0 until 0x3200,
                    in 0xff66 until 0xffa0 ->
                        KANA

                    in 0x3400 until 0x4dc0,
                    in 0x4e00 until 0xa000,
                    in 0xf900 until 0xfb00,
                    0x3005 ->
                        HAN

                    else ->
                        OTHER
                }

        // Text with no letters yields an empty map and so null; a tie goes to whichever entry the
        // HashMap iterates first.
        fun dominantScript(text: CharSequence) =
                countScripts(text).maxByOrNull { (_, n) -> n }?.key

        fun countScripts(text: CharSequence): Map<Script, Int> {
            val counts = HashMap<Script, Int>()
            for (ch in text) {
                forChar(ch)?.let {
                    // For "aβb" this builds {LATIN=2, GREEK=1}, since β (0x3b2) lies in 0x0370
                    // until 0x0400.
                    counts[it] = (counts[it] ?: 0) + 1
                }
            }
            return counts
        }
    }
}
