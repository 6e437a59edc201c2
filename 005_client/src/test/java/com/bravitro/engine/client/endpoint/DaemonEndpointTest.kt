/*
 * Checks DaemonEndpoint.resolveBaseUrl. With jpackage.app-path set, a daemon URL is rejected with
 * LocalhostRejectedException unless it is https on a public host. Without that property, a
 * loopback http URL passes unchanged.
 */
package com.bravitro.engine.client.endpoint

import com.bravitro.engine.client.desktop.DesktopFlavor
import com.bravitro.engine.client.files.DaemonEndpoint
import com.bravitro.engine.client.files.LocalhostRejectedException
import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith

class DaemonEndpointTest {
    private fun specAt(url: String) =
        DesktopFlavor.load(setting = { property, _ -> url.takeIf { property == "engine.daemon.url" } })

    @AfterTest
    fun unpackage() {
        // Cleared after each test, so the development-build test never sees a packaged build.
        System.clearProperty("jpackage.app-path")
    }

    @Test
    fun packagedBuildsAcceptOnlyHttpsOnAPublicHost() {
        System.setProperty("jpackage.app-path", "/opt/engine/bin/engine")
        assertEquals("https://daemon.example.com", DaemonEndpoint.resolveBaseUrl(specAt("https://daemon.example.com")))
        // Plain http, localhost, loopback, the 10, 172 and 192.168 private ranges, a .local name
        // and an unparseable string.
        for (url in listOf(
            "http://daemon.example.com", "https://localhost:8787", "https://127.0.0.1", "https://10.1.2.3",
            "https://172.20.0.1", "https://192.168.1.5", "https://printer.local", "not a url",
        )) {
            assertFailsWith<LocalhostRejectedException>(url) { DaemonEndpoint.resolveBaseUrl(specAt(url)) }
        }
    }

    @Test
    fun developmentBuildsMayUseThisMachine() {
        assertEquals("http://127.0.0.1:8787", DaemonEndpoint.resolveBaseUrl(specAt("http://127.0.0.1:8787")))
    }
}
