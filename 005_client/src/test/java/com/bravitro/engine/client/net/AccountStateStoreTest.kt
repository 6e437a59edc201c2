/*
 * Runs AccountStateStore's HTTP client against an embedded Ktor server on a free port. The first
 * test follows the bearer through its life: a 401 makes the store call its callback, which swaps
 * the auth flow to a new token, and the request is sent again. After sign-out and
 * onSessionChanged, no Authorization header goes out. A request made inside a PendingRequest
 * context is seen as sent. The second test checks that a store started in an Error state still
 * records the later signed-in account as the legacy folder owner.
 */
package com.bravitro.engine.client.net

import com.bravitro.engine.client.auth.AuthState
import com.bravitro.engine.client.desktop.DesktopFlavor
import com.russhwolf.settings.PropertiesSettings
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.contentType
import io.ktor.server.request.receiveText
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpStatusCode
import io.ktor.server.cio.CIO
import io.ktor.server.engine.embeddedServer
import io.ktor.server.response.header
import io.ktor.server.response.respond
import io.ktor.server.response.respondText
import io.ktor.server.routing.post
import io.ktor.server.routing.routing
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNull
import kotlin.time.Clock
import java.util.Properties
import kotlin.time.Duration.Companion.hours
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout

class AccountStateStoreTest {
    @Test
    fun aRefusedBearerIsRefreshedThroughTheAuthOwnerAndTheCallSentAgain() = runBlocking {
        // Each request's Authorization header and body, in arrival order; the header entry is null
        // when absent.
        val bearers = mutableListOf<String?>()
        val bodies = mutableListOf<String>()
        // The daemon side: only the refreshed session's token is accepted.
        val daemon = embeddedServer(CIO, host = "127.0.0.1", port = 0) {
            routing {
                post("/v1/rpc") {
                    bearers += call.request.headers[HttpHeaders.Authorization]
                    bodies += call.receiveText()
                    // Only jwt-2 passes; jwt-1 gets the 401 that starts a refresh.
                    if (call.request.headers[HttpHeaders.Authorization] == "Bearer jwt-2") {
                        call.respondText("""{"jsonrpc":"2.0","id":"1","result":{}}""", ContentType.Application.Json)
                    } else {
                        // Sent with the 401 so the client can tell the refusal is for the Bearer
                        // scheme.
                        call.response.header(HttpHeaders.WWWAuthenticate, "Bearer")
                        call.respond(HttpStatusCode.Unauthorized)
                    }
                }
            }
        }.start()
        val port = daemon.engine.resolvedConnectors().first().port
        val spec = DesktopFlavor.load(setting = { p, _ -> "http://127.0.0.1:$port".takeIf { p == "engine.daemon.url" } })
        val expires = Clock.System.now() + 1.hours
        val auth = MutableStateFlow<AuthState>(AuthState.SignedIn("jwt-1", "u1", expires))
        // The callback is how the store asks the auth owner to refresh. Here it moves jwt-1 to
        // jwt-2 and leaves any other state alone.
        val store = AccountStateStore(spec, auth, callback = {
            // The auth owner refreshes a live session; a signed-out one stays signed out.
            if ((auth.value as? AuthState.SignedIn)?.jwt == "jwt-1") auth.value = AuthState.SignedIn("jwt-2", "u1", expires)
        })
        try {
            // A relative path: the store's client resolves it against the daemon URL from the
            // flavor.
            val rpc = store.httpClient.post("/v1/rpc") {
                contentType(ContentType.Application.Json)
                setBody(ClientJsonRpcRequest(method = "app.bootstrap", id = "1"))
            }
            assertEquals(HttpStatusCode.OK, rpc.status)
            // Trace: jwt-1 is refused, the callback sets jwt-2, and the same request is sent again
            // and accepted, so exactly two requests arrive.
            assertEquals(listOf<String?>("Bearer jwt-1", "Bearer jwt-2"), bearers)
            // The request keeps its defaulted version field, which a JSON-RPC server requires.
            assert(bodies.last().contains("\"jsonrpc\":\"2.0\"")) { bodies.last() }
            // The account id comes from the SignedIn state, which the refresh kept as u1.
            assertEquals("u1", store.currentAccountId())

            // Signed out: no bearer is sent at all.
            auth.value = AuthState.Anonymous
            // Tells the store that the auth state moved; after it, no bearer is attached.
            store.onSessionChanged()
            // The callback does nothing for Anonymous, so this 401 is final and its status is
            // returned.
            assertEquals(HttpStatusCode.Unauthorized, store.httpClient.post("/v1/rpc").status)
            assertNull(bearers.last())

            // A send watched for leaving (a new chat's first send) sees its request go to the daemon.
            val watched = PendingRequest()
            // PendingRequest travels in the coroutine context of the send it watches.
            kotlinx.coroutines.withContext(watched) { store.httpClient.post("/v1/rpc") }
            // True here once the request has been seen, with a one-second limit.
            assertEquals(true, watched.awaitPositiveCount(timeoutMillis = 1_000))
        } finally {
            store.dispose()
            daemon.stop()
        }
    }

    @Test
    fun aStartWhoseRefreshFailedBeforeTheSignInStillLetsTheRestoredAccountAdoptTheLegacyFolders() = runBlocking {
        val settings = PropertiesSettings(Properties())
        // The store starts from the Error a failed token refresh leaves behind.
        val auth = MutableStateFlow<AuthState>(AuthState.Error("Token refresh failed"))
        // Settings of its own, so the legacy owner key starts empty.
        val store = AccountStateStore(DesktopFlavor.load(setting = { _, _ -> null }), auth, settings = settings)
        try {
            auth.value = AuthState.SignedIn("jwt", "u1", Clock.System.now() + 1.hours)
            // The adopting owner is decided once; the failed refresh must not decide it as nobody.
            val key = "project_binding.legacy_owner.v1"
            // The owner is written some time after the state change, so the test polls every 10 ms
            // for up to 5 s.
            withTimeout(5_000) { while (settings.getStringOrNull(key) == null) delay(10) }
            // The owner is u1, the first signed-in account, and not a value decided while the
            // state was Error.
            assertEquals("u1", settings.getStringOrNull(key))
        } finally {
            store.dispose()
        }
    }
}
