/*
 * Signs a user up over plain HTTP against the StandIns server and creates two chat sessions. It
 * then checks that DestructiveProofs.issueProof throws until DeviceRegistrar.register has
 * registered this device for the account. A proof issued for deleting one session goes in the
 * request body next to the bearer token. The first delete returns 204, and reusing that same proof
 * on the other session returns 403. The AccountStateStore sees the new user as signed in, and its
 * daemon URL points at the local server.
 */
package com.bravitro.engine.client.auth

import co.touchlab.kermit.Logger
import com.bravitro.engine.api.session.SessionDeleteRequest
import com.bravitro.engine.client.desktop.DesktopFlavor
import com.bravitro.engine.client.net.AccountStateStore
import com.bravitro.engine.client.storage.DesktopPaths
import com.bravitro.engine.stubs.StandIns
import io.ktor.client.HttpClient
import io.ktor.client.request.bearerAuth
import io.ktor.client.request.delete
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType
import java.net.ServerSocket
import java.nio.file.Files
import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertNotNull
import kotlin.time.Clock
import kotlin.time.Duration.Companion.hours
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/** A destructive call carries a proof from the device registered for the account (daemon stand-in). */
class DestructiveProofTest {
    init {
        // The device key is kept under a throw-away home, not the user's.
        System.setProperty("user.home", Files.createTempDirectory("device-proof-home").toString())
        // runCatching drops any exception from installIdentity, so the test instance is still
        // built.
        runCatching { DesktopPaths.installIdentity("deviceproof", "Device Proof") }
    }

    /**
     * Binds port 0 to learn a free port number, then releases it so that StandIns can bind it.
     */
    private val port = ServerSocket(0).use { it.localPort }
    private val base = "http://127.0.0.1:$port"
    /**
     * StandIns gets the same base URL that the server listens on.
     */
    private val stand = StandIns(base)
    private val server = stand.start("127.0.0.1", port)
    private val http = HttpClient()

    @AfterTest
    fun close() {
        http.close()
        server.stop()
    }

    @Test
    fun aChatDeleteGoesThroughWithTheRegisteredDevicesProofAndThatProofOnlyOnce() = runBlocking {
        val email = "device@example.org"
        // Sign-up sends a code, and verifying that code returns the session JSON.
        http.post("$base/auth/v1/signup") { contentType(ContentType.Application.Json); setBody("""{"email":"$email","password":"pw123456"}""") }
        val verified = http.post("$base/auth/v1/verify") {
            contentType(ContentType.Application.Json)
            // The verification token is the last code recorded for this email by stand.auth.
            setBody("""{"type":"signup","email":"$email","token":"${stand.auth.lastCode(email)}"}""")
        }.bodyAsText().let { Json.parseToJsonElement(it).jsonObject }
        val jwt = verified["access_token"]!!.jsonPrimitive.content
        // The user id is read from the nested user object of the verify response.
        val userId = (verified["user"] as JsonObject)["id"]!!.jsonPrimitive.content
        // Each call creates a session with an empty JSON body and returns its session_id.
        suspend fun newChat(): String = http.post("$base/v1/sessions") { bearerAuth(jwt); contentType(ContentType.Application.Json); setBody("{}") }
            .bodyAsText().let { Json.parseToJsonElement(it).jsonObject["session_id"]!!.jsonPrimitive.content }
        val sessionId = newChat()
        // A second session, used only as a different target for the spent proof.
        val other = newChat()
        // Only engine.daemon.url is answered, with the local base URL; every other setting is
        // null.
        val spec = DesktopFlavor.load(setting = { p, _ -> base.takeIf { p == "engine.daemon.url" } })
        // The signed-in state expires an hour from now.
        val store = AccountStateStore(spec, MutableStateFlow<AuthState>(AuthState.SignedIn(jwt, userId, Clock.System.now() + 1.hours)))
        try {
            // No proof before this device is registered for the account.
            assertFailsWith<IllegalStateException> { DestructiveProofs.issueProof("session.delete", sessionId, userId) }
            assertNotNull(DeviceRegistrar.register(store, Logger.withTag("test")))
            // The proof is issued for the action session.delete on the first session and this
            // user.
            val proof = DestructiveProofs.issueProof("session.delete", sessionId, userId)
            // delete always sends the one proof issued above, whichever session id it targets.
            suspend fun delete(id: String): HttpStatusCode = http.delete("$base/v1/sessions/$id") {
                bearerAuth(jwt); contentType(ContentType.Application.Json)
                setBody(Json.encodeToString(SessionDeleteRequest.serializer(), SessionDeleteRequest(proof)))
            }.status
            assertEquals(HttpStatusCode.NoContent, delete(sessionId))
            // A proof is spent by its first use: its nonce is refused on the next call.
            assertEquals(HttpStatusCode.Forbidden, delete(other))
        } finally {
            // Disposed in finally, so it is released even when an assertion fails.
            store.dispose()
        }
    }
}
