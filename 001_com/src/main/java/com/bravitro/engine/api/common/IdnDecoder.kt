/*
 * Turns internationalized domain names in ASCII-compatible form back into Unicode for display.
 * decodeDomain splits the name on dots and sends each label to decodeLabel, which strips the ACE
 * prefix, runs the Punycode decoder and then the script check in isSafeLabel. A label that fails
 * either step is returned unchanged, so the output can mix decoded and encoded labels.
 */
package com.bravitro.engine.api.common

object IdnDecoder {

    private const val ACE_PREFIX = "xn--"

    fun decodeDomain(domain: String): String {
        if (ACE_PREFIX !in domain) return domain
        return domain.split('.').joinToString(".") { decodeLabel(it) }
    }

    private fun isSafeLabel(label: String): Boolean {
        // Digits and hyphens carry no script, so they are ignored here; a label made only of them,
        // or only of ASCII, stays in encoded form.
        val codepoints = label.filter { it !in '0'..'9' && it != '-' }
        if (codepoints.isEmpty()) return false
        if (codepoints.all { it.code < 0x80 }) return false

        val perChar = codepoints.map { c ->
            val script = Script.forChar(c) ?: return false
            // Latin is only accepted up to the end of Latin Extended-B
            if (script == Script.OTHER || (script == Script.LATIN && c > '\u024F')) return false
            script
        }

        val scriptSet = perChar.toSet()
        // Mixed scripts pass only when every script seen falls inside one allowed set, e.g. Han
        // with Kana; Han, Kana and Hangul together fail.
        if (scriptSet.size > 1) {
            return ALLOWED_SCRIPT_MIXES.any { it.containsAll(scriptSet) }
        }

        val single = scriptSet.single()
        // A single-script Cyrillic or Greek label built only from the listed lookalike characters
        // is kept in ACE form.
        if (single == Script.CYRILLIC || single == Script.GREEK) {
            if (codepoints.all { it in CONFUSABLE_CHARS }) return false
        }

        return true
    }

    private val ALLOWED_SCRIPT_MIXES: List<Set<Script>> = listOf(
        setOf(Script.HAN, Script.KANA),
        setOf(Script.HAN, Script.HANGUL),
    )

    private val CONFUSABLE_CHARS: String =
        "\u0430\u0441\u0435\u043E\u0440\u0445\u0443\u0455\u0456\u0458" +
            "\u04BB\u0501\u051B\u051D\u04CF" +
            "\u03B1\u03BF\u03BD\u03C1\u03C4\u03C5\u03B9\u03BA"

    private const val BASE = 36
    private const val T_MIN = 1
    private const val T_MAX = 26
    private const val SKEW = 38
    private const val DAMP = 700
    private const val INITIAL_BIAS = 72
    private const val INITIAL_N = 128
    private const val MAX_LABEL_LENGTH = 63

    private fun decodePunycode(ascii: String): String? {
        if (ascii.isEmpty() || ascii.length > MAX_LABEL_LENGTH) return null
        val lastDelim = ascii.lastIndexOf('-')
        val out = mutableListOf<Int>()
        // Characters before the last hyphen are copied as literal code points; a hyphen at index 0
        // is not treated as a delimiter, so it is read as a digit and the label is rejected.
        if (lastDelim > 0) {
            for (i in 0 until lastDelim) {
                val c = ascii[i]
                if (c.code >= 0x80) return null
                out.add(c.code)
            }
        }
        var n = INITIAL_N
        var i = 0
        var bias = INITIAL_BIAS
        var j = if (lastDelim > 0) lastDelim + 1 else 0
        while (j < ascii.length) {
            val oldi = i
            var w = 1
            var k = BASE
            while (true) {
                if (j >= ascii.length) return null
                val digit = digitValue(ascii[j++]) ?: return null
                // Keeps i + digit * w from overflowing Int before the addition.
                if (digit > (Int.MAX_VALUE - i) / w) return null
                i += digit * w
                // Threshold for this digit position: with the initial bias 72 and k = 36, the
                // value -36 clamps up to 1.
                val t = (k - bias).coerceIn(T_MIN, T_MAX)
                if (digit < t) break
                if (w > Int.MAX_VALUE / (BASE - t)) return null
                w *= (BASE - t)
                k += BASE
            }
            val outLen = out.size + 1
            bias = adapt(i - oldi, outLen, oldi == 0)
            if (i / outLen > Int.MAX_VALUE - n) return null
            n += i / outLen
            i %= outLen
            // Each code point becomes one Char, so only BMP values that are not surrogates are
            // accepted.
            if (n > 0xFFFF || n.toChar().isSurrogate()) return null
            // Inserts at position i, then advances i so the next delta counts from after the
            // inserted character.
            out.add(i++, n)
        }
        return out.map { it.toChar() }.joinToString("")
    }

    private fun digitValue(c: Char): Int? = when (c) {
        in 'a'..'z' -> c - 'a'
        in 'A'..'Z' -> c - 'A'
        in '0'..'9' -> c - '0' + 26
        else -> null
    }

    private fun adapt(deltaIn: Int, numPoints: Int, firstTime: Boolean): Int {
        var delta = if (firstTime) deltaIn / DAMP else deltaIn / 2
        delta += delta / numPoints
        var k = 0
        while (delta > ((BASE - T_MIN) * T_MAX) / 2) {
            delta /= (BASE - T_MIN)
            k += BASE
        }
        return k + (BASE * delta) / (delta + SKEW)
    }

    private fun decodeLabel(label: String): CharSequence {
        if (!label.startsWith(ACE_PREFIX)) return label
        val unicode = decodePunycode(label.removePrefix(ACE_PREFIX)) ?: return label
        return if (isSafeLabel(unicode)) unicode else label
    }
}
