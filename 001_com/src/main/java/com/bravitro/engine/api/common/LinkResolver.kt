package com.bravitro.engine.api.common

/**
 * Reads the links of an answer: a project file link (`project://file/<path>` or
 * `sharpshooter://file/<path>`) gives its path, a web link its host.
 */
object LinkResolver {
    private val fileLinkPattern = Regex("^(?:project|sharpshooter)://file/(.*)$", RegexOption.IGNORE_CASE)
    private val webLinkPattern = Regex("^https?://([^/?#\\s]+)", RegexOption.IGNORE_CASE)

    /** The project path a file link points at; null for any other link. */
    fun resolve(link: String): String? = fileLinkPattern.find(link.trim())?.groupValues?.get(1)

    /** The same as [resolve]: the path of a file link. */
    fun resolvePath(link: String): String? = resolve(link)

    /** The host of an http(s) link, lowercased and without "www." and port; null for any other link. */
    fun hostOf(link: String): String? = webLinkPattern.find(link.trim())?.groupValues?.get(1)
        ?.substringAfterLast('@')?.substringBefore(':')?.lowercase()?.removePrefix("www.")?.takeIf { it.isNotEmpty() }

    /** The label a web source is shown under: its readable host. */
    fun mapEntityLabel(link: String): String? = hostOf(link)?.let(HostNames::displayName)

    /** The form two spellings of one address share. */
    fun normalize(link: String): String = UrlNormalizer.canonicalize(link)
}
