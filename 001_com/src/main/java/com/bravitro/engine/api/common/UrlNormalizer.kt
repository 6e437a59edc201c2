package com.bravitro.engine.api.common

/**
 * Canonical form of a URL for comparing two spellings of one address.
 */
object UrlNormalizer {
    private val schemePattern = Regex("^[A-Za-z][A-Za-z0-9+.-]*://")

    /** Drops scheme, "www.", fragment and trailing slashes, and lowercases the host. */
    fun canonicalize(url: String): String {
        val rest = url.trim().replace(schemePattern, "").substringBefore('#').trimEnd('/')
        val host = rest.substringBefore('/').lowercase().removePrefix("www.")
        val path = rest.substring(rest.substringBefore('/').length)
        return host + path
    }
}
