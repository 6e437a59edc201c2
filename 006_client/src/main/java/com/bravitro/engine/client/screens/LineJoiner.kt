package com.bravitro.engine.client.screens

/**
 * Follows fenced code blocks line by line: [fence] is the opening fence the lines so far leave
 * open, null outside code.
 */
internal class LineJoiner(fence: String? = null) {
    var fence: String? = fence
        private set

    /** True for a fence line or a line inside a fenced block (left as written); moves [fence] on. */
    fun isFenceLine(line: String): Boolean {
        val marker = CODE_FENCE.find(line)?.groupValues?.get(1)
        val open = fence
        when {
            open == null && marker == null -> return false
            open == null -> fence = marker
            // A closing fence uses the opening's character, at least as many times.
            marker != null && marker[0] == open[0] && marker.length >= open.length -> fence = null
        }
        return true
    }
}
