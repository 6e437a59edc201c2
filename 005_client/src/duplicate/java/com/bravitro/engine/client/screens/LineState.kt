package com.bravitro.engine.client.screens

/**
 * Stateful line-by-line transformer: holds the [SeparatorState] fence so that fenced
 * lines stay literal while the others go through [transform].
 */
internal class LineState(
    fence: String? = null,
    private val transform: (String, StringBuilder) -> Unit = ::appendReadingLine,
) {
    private val fence = SeparatorState(fence)

    /** The fence marker currently in effect, or null. */
    fun getFence(): String? = fence.marker

    /** Transform one line, carrying fence state across calls. */
    fun transformLine(s: String): String {
        // Fence-marker lines themselves also return here untransformed.
        if (fence.updateFromText(s)) return s // fenced content stays literal
        return StringBuilder().also { transform(s, it) }.toString()
    }

    /** Transform a whole body line-by-line, fence state carried across lines. */
    fun transformText(s: String): String {
        val out = StringBuilder(s.length)
        var start = 0
        while (true) {
            val nl = s.indexOf('\n', start)
            // A trailing '\n' leaves an empty final segment, so the output keeps exactly the
            // input's newlines. Empty input transforms one empty line.
            if (nl < 0) {
                out.append(transformLine(s.substring(start)))
                break
            }
            out.append(transformLine(s.substring(start, nl))).append('\n')
            start = nl + 1
        }
        return out.toString()
    }
}
