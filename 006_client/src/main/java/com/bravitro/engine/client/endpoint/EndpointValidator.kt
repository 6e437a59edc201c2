/*
 * Checks the daemon base URL from a flavor spec before it is used. Outside development builds,
 * resolveBaseUrl runs assertSecureUrl, which requires a parseable https URL. Its host must also
 * not be one that isLocalHost classifies as a loopback name, a local suffix, or a private or
 * loopback IPv4 address. Any failure throws LocalhostRejectedException, and development builds get
 * the URL back unchecked.
 */
package com.bravitro.engine.client.endpoint

import com.bravitro.engine.api.client.ClientFlavorSpec
import com.bravitro.engine.client.SettingsStore
import com.bravitro.engine.client.files.LocalhostRejectedException
import com.bravitro.engine.client.files.isDevelopmentBuild
import com.russhwolf.settings.Settings
import io.ktor.http.Url

object EndpointValidator {
    private val loopbackHosts = setOf("localhost", "127.0.0.1", "10.0.2.2", "::1", "0.0.0.0")
    // Host suffixes that are always treated as local.
    private val localSuffixes = listOf(".local", "host.docker.internal")

    /**
     * Removes the stored production-server debug setting.
     */
    fun clearProductionDebugFlag() {
        SettingsStore("engine", Settings()).remove("debug.server.production.v1")
    }

    fun resolveBaseUrl(spec: ClientFlavorSpec): String {
        val baseUrl = spec.daemonBinding.baseUrl
        if (!isDevelopmentBuild()) {
            assertSecureUrl(baseUrl)
        }
        return baseUrl
    }

    // Throws unless baseUrl parses as an HTTPS URL to a non-local host.
    private fun assertSecureUrl(baseUrl: String) {
        val parsed = runCatching { Url(baseUrl) }.getOrNull()
        // An unparseable URL is reported with the raw string, and the other rejections with the
        // parsed host.
        if (parsed == null) throw LocalhostRejectedException(baseUrl)
        val isHttps = parsed.protocol.name == "https"
        if (!isHttps) throw LocalhostRejectedException(parsed.host)
        if (isLocalHost(parsed.host)) throw LocalhostRejectedException(parsed.host)
    }

    // Loopback names, local suffixes, and the 10/8, 172.16/12, 192.168/16 and 127/8 IPv4 ranges.
    private fun isLocalHost(host: String): Boolean {
        val lower = host.lowercase()
        if (lower in loopbackHosts) return true
        if (localSuffixes.any { lower.endsWith(it) }) return true
        val parts = lower.split(".").mapNotNull { it.toIntOrNull() }
        if (parts.size != 4) return false
        val first = parts[0]
        val second = parts[1]
        return first == 10 ||
            (first == 172 && second in 16..31) ||
            (first == 192 && second == 168) ||
            first == 127
    }
}
