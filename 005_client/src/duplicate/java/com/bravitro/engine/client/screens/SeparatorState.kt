package com.bravitro.engine.client.screens

internal class SeparatorState(var marker: String? = null) {
    fun updateFromText(text: String): Boolean {
        // An open marker is closed by a matching marker that is at least as long.
        fun String?.mergeMarker(other: String) = when {
            this == null -> other
            // For example, an open "```" is closed by "````" but not by "``" or "~~~".
            other[0] == this[0] && other.length >= length -> null
            else -> this
        }
        val marker = WHITESPACE_REGEX.find(text)?.groupValues?.get(1)
        if (this.marker == null && marker == null) return false
        // With no marker in the text, an open marker stays unchanged but true is still returned.
        this.marker = this.marker.mergeMarker(marker ?: return true)
        return true
    }
}
