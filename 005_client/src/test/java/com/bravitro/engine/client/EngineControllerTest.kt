/*
 * A local HTTP server answers `/healthz` with a status the test can change. The desktop flavor is
 * pointed at that server and an `EngineController` is built against it. The test checks that the
 * controller reports Offline while the server answers 503, then reaches Ready on the sign-in
 * screen after the status turns OK and a retry is made.
 */
package com.bravitro.engine.client

import com.arkivanov.decompose.DefaultComponentContext
import com.arkivanov.essenty.lifecycle.LifecycleRegistry
import com.arkivanov.essenty.lifecycle.destroy
import com.bravitro.engine.api.client.DomainAdapter
import com.bravitro.engine.api.client.ScreenId
import com.bravitro.engine.client.desktop.DesktopFlavor
import com.bravitro.engine.client.net.AccountStateStore
import io.ktor.http.HttpStatusCode
import io.ktor.server.cio.CIO
import io.ktor.server.engine.embeddedServer
import io.ktor.server.response.respond
import io.ktor.server.routing.get
import io.ktor.server.routing.routing
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout

class EngineControllerTest {
    @Test
    fun theStartIsOfflineUntilTheDaemonAnswersThenReadyOnTheFlavorsFirstScreen() = runBlocking {
        // Each request reads this variable, so changing it alters only the answers that follow.
        var health = HttpStatusCode.ServiceUnavailable
        // Port 0 lets the system pick a free port; the port actually bound is read back below.
        val daemon = embeddedServer(CIO, host = "127.0.0.1", port = 0) {
            routing { get("/healthz") { call.respond(health) } }
        }.start()
        val port = daemon.engine.resolvedConnectors().first().port
        // Only `engine.daemon.url` gets a value; every other setting gets null.
        val spec = DesktopFlavor.load(setting = { p, _ -> "http://127.0.0.1:$port".takeIf { p == "engine.daemon.url" } })
        val lifecycle = LifecycleRegistry()
        val controller = EngineController(
            spec = spec,
            domainAdapter = object : DomainAdapter {
                override fun screens(): List<ScreenId> = emptyList()
                override fun defaultViewModels(): Map<ScreenId, Any> = emptyMap()
            },
            context = DefaultComponentContext(lifecycle),
            authExternal = null,
            accountState = AccountStateStore(spec),
            degradeWithoutSupabase = true,
        )
        try {
            // A state that never arrives fails the test after 10 s instead of hanging it.
            withTimeout(10_000) {
                // A daemon still starting answers 503: offline, server starting, first attempt.
                assertEquals(EngineState.Offline(null, 0, serverStarting = true), controller.state.first { it is EngineState.Offline })
                health = HttpStatusCode.OK
                // The retry makes the controller probe again; it does not wait for any automatic
                // attempt.
                controller.retry(userInitiated = true)
                val ready = controller.state.first { it is EngineState.Ready } as EngineState.Ready
                assertEquals(ScreenIds.signIn, ready.activeScreen)
                assertEquals(spec.defaultThemeTokens, ready.themeTokens)
            }
        } finally {
            // This runs even after a failed assertion or a timeout, so the server and lifecycle
            // never outlive the test.
            lifecycle.destroy()
            daemon.stop()
        }
    }
}
