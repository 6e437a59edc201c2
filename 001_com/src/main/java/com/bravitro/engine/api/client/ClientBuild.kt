/*
 * Parses a "platform/label" client identifier into a platform, a comparable build number and the
 * raw label, then checks it against per-platform minimums. parse trims and splits the text,
 * resolves the platform through ClientPlatform.findByWire, and passes the label to parseBuild.
 * parseBuild reads a positive integer for iOS and Android and a dotted version for desktop.
 */
package com.bravitro.engine.api.client

data class ClientBuild(
    val platform: ClientPlatform,
    val build: Long,
    val label: String,
) {
    val displayId: String
        get() = "${platform.wire}/$label"

    fun meetsMinimum(minimums: Map<ClientPlatform, Long>): Boolean {
        // A platform missing from the map fails the check.
        val minimum = minimums[platform] ?: return false
        return build >= minimum
    }

    companion object {
        private const val MAX_LABEL_LENGTH = 64

        fun parse(value: String?): ClientBuild? {
            val raw = value?.trim() ?: return null
            // The limit applies to the whole trimmed string, not only the label.
            if (raw.length > MAX_LABEL_LENGTH) return null
            val platform = ClientPlatform.findByWire(raw.substringBefore('/')) ?: return null
            // With no slash the label is empty, and parseBuild rejects an empty label on every
            // platform.
            val label = raw.substringAfter('/', "")
            val build = parseBuild(platform, label) ?: return null
            return ClientBuild(platform = platform, build = build, label = label)
        }

        fun parseBuild(platform: ClientPlatform, raw: String): Long? {
            val value = raw.trim()
            return when (platform) {
                ClientPlatform.IOS, ClientPlatform.ANDROID -> {
                    if (value.isEmpty() || value.any { !it.isDigit() }) {
                        null
                    } else {
                        // Zero is rejected, and a digit run too long for a Long gives null.
                        value.toLongOrNull()?.takeIf { it > 0L }
                    }
                }
                // Desktop builds are dotted version strings
                ClientPlatform.DESKTOP -> value.takeIf { '.' in it }?.let { parseDesktopBuild(it) }
            }
        }

        /** "major.minor[.patch]" with parts under 1000, ordered as one number: "2.10.3" gives 2010003. */
        private fun parseDesktopBuild(value: String): Long? {
            val parts = value.split('.')
            if (parts.size > 3 || parts.any { it.isEmpty() || it.length > 3 || !it.all(Char::isDigit) }) return null
            // Missing parts count as zero, so "2.10" gives 2010000.
            return (parts + List(3 - parts.size) { "0" }).fold(0L) { acc, part -> acc * 1000 + part.toLong() }
        }
    }
}
