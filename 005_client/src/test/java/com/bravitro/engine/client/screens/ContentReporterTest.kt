package com.bravitro.engine.client.screens

import com.bravitro.engine.api.report.ContentReportReason
import com.bravitro.engine.api.report.ContentReportTargetKind
import com.bravitro.engine.client.auth.AuthState
import com.bravitro.engine.client.desktop.DesktopFlavor
import com.bravitro.engine.client.net.AccountStateStore
import com.bravitro.engine.stubs.StandIns
import io.ktor.client.HttpClient
import io.ktor.client.request.bearerAuth
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.contentType
import java.net.ServerSocket
import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue
import kotlin.time.Clock
import kotlin.time.Duration.Companion.hours
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/** Reporting a chat's answer against the daemon stand-in. */
class ContentReporterTest {
    private val port = ServerSocket(0).use { it.localPort }
    private val base = "http://127.0.0.1:$port"
    private val stand = StandIns(base)
    /**
     * Each test instance starts its own server here and stops it in close.
     */
    private val server = stand.start("127.0.0.1", port)
    private val http = HttpClient()

    @AfterTest
    fun close() {
        http.close()
        server.stop()
    }

    @Test
    fun anAnswerIsReportedWithItsNoteAndAnUnknownChatIsNot() = runBlocking {
        val email = "report@example.org"
        http.post("$base/auth/v1/signup") { contentType(ContentType.Application.Json); setBody("""{"email":"$email","password":"pw123456"}""") }
        val verified = http.post("$base/auth/v1/verify") {
            contentType(ContentType.Application.Json)
            setBody("""{"type":"signup","email":"$email","token":"${stand.auth.lastCode(email)}"}""")
        }.bodyAsText().let { Json.parseToJsonElement(it).jsonObject }
        val jwt = verified["access_token"]!!.jsonPrimitive.content
        val userId = (verified["user"] as JsonObject)["id"]!!.jsonPrimitive.content
        val sessionId = http.post("$base/v1/sessions") { bearerAuth(jwt); contentType(ContentType.Application.Json); setBody("{}") }
            .bodyAsText().let { Json.parseToJsonElement(it).jsonObject["session_id"]!!.jsonPrimitive.content }
        val spec = DesktopFlavor.load(setting = { p, _ -> base.takeIf { p == "engine.daemon.url" } })
        val store = AccountStateStore(spec, MutableStateFlow<AuthState>(AuthState.SignedIn(jwt, userId, Clock.System.now() + 1.hours)))
        try {
            assertTrue(ContentReporter(store, sessionId).submitReport(ContentReportTargetKind.ANSWER, "a1", ContentReportReason.HARMFUL, "  unsafe advice "))
            // single() fails unless exactly one report exists for this user.
            val filed = stand.accounts.of(userId).reports.values.single()
            assertEquals(sessionId, filed["session_id"]!!.jsonPrimitive.content)
            // The note was sent as "  unsafe advice " and must come back trimmed.
            assertEquals("unsafe advice", filed["note"]!!.jsonPrimitive.content)
            assertFalse(ContentReporter(store, "ses_unknown").submitReport(ContentReportTargetKind.ANSWER, null, ContentReportReason.HARMFUL, ""))
        } finally {
            store.dispose()
        }
    }
}
