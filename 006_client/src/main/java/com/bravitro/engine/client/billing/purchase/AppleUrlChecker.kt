@file:JvmName("AppleUrlChecker")

package com.bravitro.engine.client.billing.purchase

import io.ktor.http.URLProtocol
import io.ktor.http.Url

// Accepts only https URLs without user info whose host is apple.com or one of its subdomains.
internal fun isAppleHttpsUrl(raw: String): Boolean {
    val parsed = runCatching { Url(raw) }.getOrNull() ?: return false
    // The raw prefix check ensures the scheme was written out, not supplied by parsing.
    if (!raw.trimStart().startsWith("https://", ignoreCase = true) ||
        parsed.protocol != URLProtocol.HTTPS) return false
    if (parsed.user != null || parsed.password != null) return false
    val host = parsed.host.lowercase()
    // The leading dot keeps hosts like notapple.com from matching.
    return host == "apple.com" || host.endsWith(".apple.com")
}
