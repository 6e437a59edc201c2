/*
 * Checks how speech tokens are obtained. One test asks the daemon of a StandInAccount and needs
 * the account to be paid. The other runs a local Ktor server whose /v1/speech/token reply can be
 * switched, and maps each reply to the PlanStatus notice carried by SpeechAccess.Refused.
 */
package com.bravitro.engine.client.voice

import com.bravitro.engine.client.auth.AuthState
import com.bravitro.engine.client.desktop.DesktopFlavor
import com.bravitro.engine.client.net.AccountStateStore
import com.bravitro.engine.client.privacy.PermissionDeniedException
import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.server.cio.CIO
import io.ktor.server.engine.embeddedServer
import io.ktor.server.response.respondText
import io.ktor.server.routing.post
import io.ktor.server.routing.routing
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.time.Clock
import kotlin.time.Duration.Companion.hours
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.runBlocking

class SpeechTokenSourceTest {
    @Test
    fun `the daemon grants a paid account its speech token, an unpaid one gets the plan notice`() = runBlocking {
        StandInAccount().use { account ->
            val tokens = SpeechTokenSource(account.store, MutableStateFlow(true))
            // An unpaid account is refused with the PLAN notice.
            assertEquals(PlanStatus.PLAN, (tokens.prepare(true) as SpeechAccess.Refused).notice)
            account.stand.accounts.setPaid(account.userId)
            val granted = tokens.prepare(true) as SpeechAccess.Granted
            assertEquals("local", granted.token.region)
            // A granted token is also stored on the account's store.
            assertEquals(granted.token, account.store.speechToken)
        }
    }

    @Test
    fun `refusals carry the notice of their code, a background call without the AI permission is refused`() = runBlocking {
        // The route reads answer at request time, so reassigning it changes the next reply. This
        // first reply, 429 with code -32005, is expected to give LIMIT_MINUTES.
        var answer = HttpStatusCode.TooManyRequests to """{"error":"quota","code":-32005}"""
        // Port 0 lets the system pick a free port, which is read back for the URL.
        val daemon = embeddedServer(CIO, port = 0, host = "127.0.0.1") {
            routing { post("/v1/speech/token") { call.respondText(answer.second, ContentType.Application.Json, answer.first) } }
        }.start()
        val url = "http://127.0.0.1:${daemon.engine.resolvedConnectors().first().port}"
        val auth = MutableStateFlow<AuthState>(AuthState.SignedIn("jwt", "u-speech-${System.nanoTime()}", Clock.System.now() + 1.hours))
        // The setting lookup returns the server URL only for engine.daemon.url and null for any
        // other key.
        val store = AccountStateStore(DesktopFlavor.load(setting = { p, _ -> url.takeIf { p == "engine.daemon.url" } }), auth)
        try {
            // Before the AI permission is accepted, a non-interactive request throws.
            assertFailsWith<PermissionDeniedException> { store.requestSpeechToken(interactive = false) }
            store.authManager.accept()
            // A code of -32053 with 402 gives LIMIT_LATER, and a 500 whose body has no code gives
            // UNAVAILABLE.
            val cases = listOf(
                answer to PlanStatus.LIMIT_MINUTES,
                (HttpStatusCode.PaymentRequired to """{"error":"used","code":-32053}""") to PlanStatus.LIMIT_LATER,
                (HttpStatusCode.InternalServerError to """{"error":"down"}""") to PlanStatus.UNAVAILABLE,
            )
            for ((reply, notice) in cases) {
                answer = reply
                assertEquals(notice, (store.requestSpeechToken(interactive = false) as SpeechAccess.Refused).notice)
            }
        } finally {
            // The store is disposed and the server stopped even when an assertion fails.
            store.dispose()
            daemon.stop(0, 0)
        }
    }
}
