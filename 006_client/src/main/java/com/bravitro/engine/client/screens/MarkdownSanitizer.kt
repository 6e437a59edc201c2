/*
 * Rewrites text line by line, leaving lines that LineJoiner marks as fence lines untouched and
 * passing all others through transform, which defaults to appendSanitizedSegment.
 */
package com.bravitro.engine.client.screens

internal class MarkdownSanitizer(
    fence: String? = null,
    private val transform: (String, StringBuilder) -> Unit = ::appendSanitizedSegment,
) {
    private val fenceFilter = LineJoiner(fence)
    val fence: String? get() = fenceFilter.fence

    /**
     * Each non-fence line gets a fresh builder, so transform only ever sees its own line's output.
     */
    fun transformLine(s: String): String = if (fenceFilter.isFenceLine(s)) s
        else StringBuilder().also { transform(s, it) }.toString()

    /**
     * Splits on '\n' and rejoins with '\n'. For example, "a\nb\n" becomes transformLine("a"),
     * transformLine("b") and transformLine(""). A trailing '\r' stays inside its line.
     */
    fun transformLines(s: String): String {
        val b = StringBuilder(s.length)
        var start = 0
        while (true) {
            val nl = s.indexOf('\n', start)
            if (nl < 0) return b.append(transformLine(s.substring(start))).toString()
            b.append(transformLine(s.substring(start, nl))).append('\n')
            start = nl + 1
        }
    }
}
