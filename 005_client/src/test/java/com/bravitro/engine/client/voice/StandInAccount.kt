/*
 * Signs up and verifies a user on StandIns servers bound to a free local port. It then builds an
 * AccountStateStore pointed at them, holding a SignedIn state that is valid for one hour and an
 * accepted AI permission. Tests use store, userId, stand and scope, and open sessions through
 * chat(). close releases everything it started.
 */
package com.bravitro.engine.client.voice

import com.bravitro.engine.client.auth.AuthState
import com.bravitro.engine.client.desktop.DesktopFlavor
import com.bravitro.engine.client.net.AccountStateStore
import com.bravitro.engine.client.screens.ChatViewModel
import com.bravitro.engine.stubs.StandIns
import io.ktor.client.HttpClient
import io.ktor.client.request.bearerAuth
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.contentType
import java.net.ServerSocket
import kotlin.time.Clock
import kotlin.time.Duration.Companion.hours
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/** An account signed up on stand-ins started for the test, AI allowed, its store on the daemon stand-in. */
internal class StandInAccount : AutoCloseable {
    /**
     * A ServerSocket on port 0 is opened only to learn a free port, then closed so StandIns can
     * bind it.
     */
    private val port = ServerSocket(0).use { it.localPort }
    private val base = "http://127.0.0.1:$port"
    val stand = StandIns(base)
    private val server = stand.start("127.0.0.1", port)
    private val http = HttpClient()
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    private val jwt: String
    val userId: String
    val store: AccountStateStore

    init {
        val email = "voice@example.org"
        val verified = runBlocking {
            http.post("$base/auth/v1/signup") { contentType(ContentType.Application.Json); setBody("""{"email":"$email","password":"pw123456"}""") }
            http.post("$base/auth/v1/verify") {
                contentType(ContentType.Application.Json)
                setBody("""{"type":"signup","email":"$email","token":"${stand.auth.lastCode(email)}"}""")
            }.bodyAsText().let { Json.parseToJsonElement(it).jsonObject }
        }
        // A verify reply without a token or user id fails construction at once.
        jwt = verified["access_token"]!!.jsonPrimitive.content
        userId = verified["user"]!!.jsonObject["id"]!!.jsonPrimitive.content
        val spec = DesktopFlavor.load(setting = { p, _ -> base.takeIf { p == "engine.daemon.url" } })
        store = AccountStateStore(spec, MutableStateFlow<AuthState>(AuthState.SignedIn(jwt, userId, Clock.System.now() + 1.hours)))
        // The permission is accepted here because background speech-token requests throw without
        // it.
        store.authManager.accept()
    }

    /** A new chat of the account, in the client's view model. */
    fun chat(): ChatViewModel = runBlocking {
        // The session is created over plain HTTP with the bearer JWT and an empty JSON body, and
        // its session_id is read back.
        val id = http.post("$base/v1/sessions") { bearerAuth(jwt); contentType(ContentType.Application.Json); setBody("{}") }
            .bodyAsText().let { Json.parseToJsonElement(it).jsonObject["session_id"]!!.jsonPrimitive.content }
        ChatViewModel(store, id, scope)
    }

    override fun close() {
        // The scope is cancelled first, so chat coroutines stop before the store they use is
        // disposed.
        scope.cancel()
        store.dispose()
        http.close()
        server.stop()
    }
}
