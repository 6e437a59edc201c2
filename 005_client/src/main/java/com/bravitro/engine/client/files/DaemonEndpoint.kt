package com.bravitro.engine.client.files

import com.bravitro.engine.api.client.ClientFlavorSpec
import com.bravitro.engine.client.SettingsStore
import com.russhwolf.settings.Settings
import io.ktor.http.Url

/**
 * Resolves the daemon base URL from a [ClientFlavorSpec] and enforces the
 * no-localhost release guard.
 *
 * ## No-localhost invariant
 *
 * In a **release** binary, the flavor's `daemonBinding.baseUrl` MUST be a public
 * HTTPS host — not localhost, not 127.x.x.x, not an RFC-1918 private address,
 * and not an `.local`-suffixed mDNS name. [resolveBaseUrl] enforces this at
 * call time and throws `IllegalStateException` if the guard fails.
 *
 * In a **development** binary ([isDevelopmentBuild] == true) the guard is
 * bypassed entirely. Development builds may point at `localhost`, the Android
 * emulator's `10.0.2.2` loopback alias, or any private LAN address.
 */
object DaemonEndpoint {

    /**
     * Resolve the canonical base URL for this flavor and validate it against
     * the no-localhost release guard.
     *
     * @param spec The single-instance flavor spec.
     * @return The base URL string.
     * @throws IllegalStateException in a release binary when the base URL is not
     *   a public HTTPS host.
     */
    fun resolveBaseUrl(spec: ClientFlavorSpec): String {
        val url = spec.daemonBinding.baseUrl
        // Release launches validate; development launches return the URL unchecked, so localhost
        // works only without the jpackage launcher.
        if (!isDevelopmentBuild()) {
            requireSecureHost(url)
        }
        return url
    }

    /**
     * Throws [LocalhostRejectedException] unless [rawUrl] targets a public HTTPS host.
     *
     * **Allowed:**
     * - Any `https://` URL whose host is NOT localhost, not a 127.x.x.x address,
     *   not an RFC-1918 private address (10.x, 172.16–31.x, 192.168.x),
     *   and not a `.local`-suffixed mDNS name.
     *
     * **Rejected:**
     * - Unparseable URLs.
     * - `http://` (insecure scheme).
     * - `localhost` / `127.x.x.x` / `10.x.x.x` / `172.16–31.x` / `192.168.x`.
     * - `.local` mDNS suffix.
     * - `10.0.2.2` (Android emulator loopback alias).
     *
     * @param rawUrl The URL string to validate. Must include scheme and host.
     * @throws LocalhostRejectedException If the URL is rejected.
     */
    private fun requireSecureHost(rawUrl: String) {
        // A URL that fails to parse is rejected with the raw string, since no host is available to
        // report.
        val url = runCatching { Url(rawUrl) }.getOrNull()
            ?: throw LocalhostRejectedException(rawUrl)
        // Comparing the protocol name means "http" and every scheme other than "https" are
        // rejected, even for a public host.
        if (url.protocol.name != "https" || isLocalHost(url.host)) {
            throw LocalhostRejectedException(url.host)
        }
    }

    /**
     * Remove the stored debug server override preference.
     */
    fun clearDebugSetting() {
        // Builds a fresh store on each call; removing a key that is absent is expected to leave
        // settings unchanged.
        SettingsStore("engine", Settings()).remove("debug.server.production.v1")
    }

    // --- PRIVATE HELPERS ---

    private fun isLocalHost(host: String): Boolean {
        val lower = host.lowercase()
        if (lower in LOCAL_HOST_ADDRESSES) return true
        // endsWith also catches names such as "printer.local" and any host ending in
        // "host.docker.internal".
        if (LOCAL_HOST_SUFFIXES.any { lower.endsWith(it) }) return true
        // Dotted IPv4 literal: loopback or RFC-1918 private ranges.
        val parts = lower.split(".").mapNotNull { it.toIntOrNull() }
        if (parts.size == 4) {
            val (a, b) = parts
            if (a == 10) return true
            if (a == 172 && b in 16..31) return true
            if (a == 192 && b == 168) return true
            if (a == 127) return true
        }
        return false
    }

    /** Suffixes that indicate a local/mDNS hostname — rejected in release builds. */
    private val LOCAL_HOST_SUFFIXES = listOf(".local", "host.docker.internal")

    /** Addresses that indicate a loopback/emulator address — rejected in release builds. */
    private val LOCAL_HOST_ADDRESSES = setOf("localhost", "127.0.0.1", "10.0.2.2", "::1", "0.0.0.0")
}
