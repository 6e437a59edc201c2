// Starts the stand-ins for the two servers the client talks to and that can't be had here (not a
// defect): the Supabase auth service (/auth/v1/...) and the engine daemon (/v1/..., /healthz).
// One process, one port. Settings (system property, else environment variable):
//   stubs.address / STUBS_ADDRESS        host:port to listen on, default 127.0.0.1:8787
//   stubs.flavorDir / STUBS_FLAVOR_DIR   folder of <flavor id>.json files for GET /v1/flavor/{id}/spec
package com.bravitro.engine.stubs

import io.ktor.server.application.ApplicationCallPipeline
import io.ktor.server.application.install
import io.ktor.server.cio.CIO
import io.ktor.server.engine.EmbeddedServer
import io.ktor.server.engine.embeddedServer
import io.ktor.server.response.header
import io.ktor.server.routing.routing
import io.ktor.server.sse.SSE
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.serialization.json.Json
import java.io.File
import java.util.UUID

internal val stubJson = Json {
    ignoreUnknownKeys = true
    encodeDefaults = true
    explicitNulls = false
}

/** The stand-ins' state; test code reaches accounts (e.g. [Accounts.setPaid]) and auth codes here. */
class StandIns(val baseUrl: String, flavorDir: File? = null) {
    val auth = AuthStandIn()
    val accounts = Accounts()
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    private val rpc = DaemonRpc(accounts, auth, AgentStandIn(scope), baseUrl)
    private val daemon = DaemonRoutes(accounts, auth, rpc, flavorDir)
    private val bootId = UUID.randomUUID().toString()

    fun start(host: String, port: Int, wait: Boolean = false): EmbeddedServer<*, *> =
        embeddedServer(CIO, port = port, host = host) {
            install(SSE)
            intercept(ApplicationCallPipeline.Plugins) { context.response.header("X-Sharpshooter-Boot", bootId) }
            routing {
                auth.routes(this)
                daemon.routes(this)
            }
        }.start(wait = wait)
}

private fun setting(property: String, env: String): String? = System.getProperty(property) ?: System.getenv(env)

fun main() {
    val address = setting("stubs.address", "STUBS_ADDRESS") ?: "127.0.0.1:8787"
    val host = address.substringBeforeLast(':')
    val port = address.substringAfterLast(':').toInt()
    val flavorDir = setting("stubs.flavorDir", "STUBS_FLAVOR_DIR")?.let(::File)
    println("stand-ins (auth /auth/v1, daemon /v1) listening on http://$address")
    StandIns("http://$address", flavorDir).start(host, port, wait = true)
}
