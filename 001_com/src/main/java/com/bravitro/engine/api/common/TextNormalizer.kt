/*
 * Replaces http(s) URLs and certain word tokens in text with spaces, keeping the other tokens and
 * all text between them.
 */
package com.bravitro.engine.api.common

import kotlin.text.Regex

object TextNormalizer {

    private val urlPattern = Regex("""https?://\S+""")
    private val letterDotPattern = Regex("""[a-z]\.[a-z]""")
    private val tokenPattern = Regex("[A-Za-z\u00C0-\u024F][A-Za-z\u00C0-\u024F0-9.&/+'\u2019-]*")

    fun normalize(text: String): String {
        val stripped = urlPattern.replace(text, " ")
        return tokenPattern.replace(stripped) { match ->
            val token = match.value
            // A token is blanked if it has an uppercase letter or a digit, or a lowercase
            // letter-dot-letter pair as in "e.g"; "well-known" is kept.
            val hasUpperOrDigit = token.any { it.isUpperCase() || it.isDigit() }
            if (hasUpperOrDigit || letterDotPattern.containsMatchIn(token)) " "
            else token
        }
    }
}
