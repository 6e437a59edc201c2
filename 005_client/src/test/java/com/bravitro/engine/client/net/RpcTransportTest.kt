/*
 * Tests callRpc through AccountStateStore against an embedded server whose replies come from a
 * queue, falling back to a JSON-RPC success once the queue is empty. Each test queues the statuses
 * it needs and counts the requests that reach the server. Together they cover the 429 resend
 * limit, 402 subscription prompts, 401 sign-out, the AI permission gate and the connection state
 * after dispose.
 */
package com.bravitro.engine.client.net

import com.bravitro.engine.api.error.ErrorCode
import com.bravitro.engine.client.auth.AuthState
import com.bravitro.engine.client.desktop.DesktopFlavor
import com.bravitro.engine.client.privacy.PermissionDeniedException
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpStatusCode
import io.ktor.server.cio.CIO
import io.ktor.server.engine.embeddedServer
import io.ktor.server.response.header
import io.ktor.server.response.respondText
import io.ktor.server.routing.post
import io.ktor.server.routing.routing
import java.util.UUID
import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.time.Clock
import kotlin.time.Duration.Companion.hours
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.JsonObject

/** The RPC seam's rules: 429 resend, 402 subscription prompt, 401 session end, the AI gate. */
class RpcTransportTest {
    /**
     * The minimal JSON-RPC success with id 1 and an empty result.
     */
    private val ok = """{"jsonrpc":"2.0","id":"1","result":{}}"""

    /** The daemon's next answers: status, Retry-After, body; afterwards every call succeeds. */
    private val answers = ArrayDeque<Triple<Int, String?, String>>()
    /**
     * Requests the server handled, so tests can tell resends from calls that were never sent.
     */
    private var received = 0

    private val daemon = embeddedServer(CIO, host = "127.0.0.1", port = 0) {
        routing {
            post("/v1/rpc") {
                received++
                val (status, retryAfter, body) = answers.removeFirstOrNull() ?: Triple(200, null, ok)
                // The header is set only when an answer was queued with one; "0" lets resends
                // follow at once.
                retryAfter?.let { call.response.header(HttpHeaders.RetryAfter, it) }
                call.respondText(body, ContentType.Application.Json, HttpStatusCode.fromValue(status))
            }
        }
    }.start()
    private val url = "http://127.0.0.1:${runBlocking { daemon.engine.resolvedConnectors() }.first().port}"
    /**
     * A random user id gives each test instance its own account.
     */
    private val auth = MutableStateFlow<AuthState>(AuthState.SignedIn("jwt-1", "u-${UUID.randomUUID()}", Clock.System.now() + 1.hours))

    // The auth owner finds the session gone when asked.
    private val store = AccountStateStore(
        DesktopFlavor.load(setting = { p, _ -> url.takeIf { p == "engine.daemon.url" } }),
        auth,
        callback = { auth.value = AuthState.Anonymous },
    )

    @AfterTest
    fun stop() {
        store.dispose()
        daemon.stop(0, 0)
    }

    @Test
    fun a429IsResentAfterRetryAfterAtMostThreeTimes() = runBlocking {
        // Two 429s and then the default success: the call is sent three times and returns
        // normally.
        repeat(2) { answers += Triple(429, "0", "{}") }
        callRpc<JsonObject>(store, "app.bootstrap")
        assertEquals(3, received)

        received = 0
        // Four 429s: the first send and three resends all get 429, so the call gives up with that
        // status after 4 requests.
        repeat(4) { answers += Triple(429, "0", "{}") }
        val error = assertFailsWith<ApiException> { callRpc<JsonObject>(store, "app.bootstrap") }
        assertEquals(429, error.httpStatus)
        assertEquals(4, received)
    }

    @Test
    fun a402PromptsTheSubscriptionWithTheStateItsCodeNames() = runBlocking {
        suspend fun promptFor(body: String): SubscriptionState {
            // UNDISPATCHED starts collecting before the 402 is queued, so the prompt emitted
            // during the call is not missed.
            val prompt = async(start = CoroutineStart.UNDISPATCHED) { store.subscriptionPrompts.first() }
            answers += Triple(402, null, body)
            val error = assertFailsWith<ApiException> { callRpc<JsonObject>(store, "plan.list") }
            assertEquals(true, error.isPaymentRequired)
            // The prompt is a pair whose first part is the SubscriptionState.
            return prompt.await().first
        }
        // An empty body names no code and maps to NO_SUBSCRIPTION; the budget-exhausted errorCode
        // maps to ALLOWANCE_USED.
        assertEquals(SubscriptionState.NO_SUBSCRIPTION, promptFor("{}"))
        val budget = """{"error":{"code":-32000,"message":"","errorCode":"${ErrorCode.ERR_BUDGET_EXHAUSTED.code}"}}"""
        assertEquals(SubscriptionState.ALLOWANCE_USED, promptFor(budget))
    }

    @Test
    fun a401EndsTheSession() = runBlocking {
        answers += Triple(401, null, "{}")
        // With no refresh, the 401 surfaces as SessionExpiredException and the auth flow ends
        // Anonymous.
        assertFailsWith<SessionExpiredException> { callRpc<JsonObject>(store, "app.bootstrap") }
        assertEquals(AuthState.Anonymous, auth.value)
    }

    @Test
    fun anAiGatedCallWaitsForThePermissionAndABackgroundOneIsNotSent() = runBlocking {
        // With no choice made and allowRetry false, the gated command.execute call is refused
        // before anything is sent.
        assertFailsWith<PermissionDeniedException> { callRpc<JsonObject>(store, "command.execute", allowRetry = false) }
        assertEquals(0, received)

        // Without allowRetry = false the call waits on the gate; prompting turning true shows it
        // is waiting, with nothing sent yet.
        val call = async { callRpc<JsonObject>(store, "command.execute") }
        store.authManager.prompting.first { it }
        assertEquals(0, received)
        store.authManager.accept()
        call.await()
        // Once accepted, a call with allowRetry false goes through too, making two requests in
        // all.
        callRpc<JsonObject>(store, "command.execute", allowRetry = false)
        assertEquals(2, received)
    }

    @Test
    fun theConnectionFlowReadsClosedOnceTheStoreIsDisposed() {
        // Read before dispose: the same flow is Open while the store lives and Closed after.
        val connection = store.connectionFlow
        assertEquals(ConnectionState.Open, connection.value)
        store.dispose()
        assertEquals(ConnectionState.Closed, connection.value)
    }
}
