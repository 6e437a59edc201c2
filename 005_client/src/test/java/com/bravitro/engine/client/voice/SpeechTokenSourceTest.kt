package com.bravitro.engine.client.voice

import io.ktor.client.HttpClient
import io.ktor.client.plugins.defaultRequest
import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.server.cio.CIO
import io.ktor.server.engine.embeddedServer
import io.ktor.server.response.respondText
import io.ktor.server.routing.post
import io.ktor.server.routing.routing
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.runBlocking

class SpeechTokenSourceTest {
    @Test
    fun `the speech token call grants the daemon's token and refuses on an error status`() = runBlocking {
        var status = HttpStatusCode.OK
        val daemon = embeddedServer(CIO, port = 0, host = "127.0.0.1") {
            routing {
                post("/v1/speech/token") {
                    call.respondText(
                        """{"token":"tk","region":"local","expiresAtEpochMs":1,"expiresInMs":600000,"tokenId":"a1"}""",
                        ContentType.Application.Json, status,
                    )
                }
            }
        }.start()
        val port = daemon.engine.resolvedConnectors().first().port
        val http = HttpClient(io.ktor.client.engine.cio.CIO) { defaultRequest { url("http://127.0.0.1:$port") } }
        try {
            val tokens = SpeechTokenSource(http, MutableStateFlow(true))
            val granted = tokens.prepare(true) as SpeechAccess.Granted
            assertEquals(listOf("tk", "local", "a1"), listOf(granted.token.token, granted.token.region, granted.token.tokenId))
            status = HttpStatusCode.PaymentRequired
            assertEquals(SpeechAccess.Refused("speech-token HTTP 402"), tokens.prepare(true))
        } finally {
            http.close()
            daemon.stop(0, 0)
        }
    }
}
