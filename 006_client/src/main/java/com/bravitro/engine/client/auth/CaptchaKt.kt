package com.bravitro.engine.client.auth

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpStatusCode
import io.ktor.http.withCharset
import io.ktor.server.cio.CIO
import io.ktor.server.engine.embeddedServer
import io.ktor.server.request.header
import io.ktor.server.response.respond
import io.ktor.server.response.respondText
import io.ktor.server.routing.get
import io.ktor.server.routing.routing
import com.bravitro.engine.client.platform.openExternal
import java.security.MessageDigest
import java.security.SecureRandom
import kotlin.text.Charsets
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.withContext

// Composition-scoped: the server that catches the callback lives exactly as long
// as the effect, so leaving the composition stops it.
/** Drives [request]'s challenges in the browser. Composites nothing; null request is a no-op host. */
@Composable
public fun CaptchaHost(request: TurnstileToken?) {
    if (request == null) return
    LaunchedEffect(request) {
        // A nonce plus exact-Host validation keeps another local page from forging
        // a callback with an arbitrary token.
        val state = ByteArray(NONCE_LENGTH).also { SecureRandom().nextBytes(it) }
            .joinToString("") { b -> "%02x".format(b) }
        var boundPort = 0
        val server = embeddedServer(CIO, port = 0, host = HOST) {
            routing {
                get("/") {
                    val incomingState = call.parameters[STATE_PARAM].orEmpty()
                    val hostValid = call.request.header(HttpHeaders.Host) == "$HOST:$boundPort"
                    // A missing state becomes an empty string, which differs in length from the
                    // 32-character nonce and so fails.
                    val stateValid = MessageDigest.isEqual(
                        incomingState.toByteArray(Charsets.US_ASCII),
                        state.toByteArray(Charsets.US_ASCII),
                    )
                    if (hostValid && stateValid) {
                        val success = call.parameters["token"]
                        val failure = call.parameters["error"]
                        when {
                            // If both token and error are present, the token wins. The page is
                            // sent before the request is completed.
                            success != null -> {
                                call.respondText(
                                    ResponsePages.html(),
                                    ContentType.Text.Html.withCharset(Charsets.UTF_8),
                                )
                                request.complete(success)
                                return@get
                            }

                            failure != null -> {
                                call.respondText(
                                    ResponsePages.html(),
                                    ContentType.Text.Html.withCharset(Charsets.UTF_8),
                                )
                                request.submit(failure)
                                return@get
                            }
                        }
                    }

                    // This also covers a valid host and state that carry neither token nor error.
                    call.respond(HttpStatusCode.BadRequest)
                }
            }
        }
        try {
            // wait=false so the bound port can be read and the browser opened.
            server.startSuspend(wait = false)
            // Port 0 lets the OS choose, so the real port exists only after start.
            boundPort = server.engine.resolvedConnectors().first().port
            val opened = openExternal(
                request.url("http://$HOST:$boundPort/?$STATE_PARAM=$state"),
            )
            if (!opened) request.fail("the browser could not be opened")
            // A failed await is swallowed; the server is stopped either way.
            runCatching { request.deferred.await() }
        } finally {
            // Without NonCancellable, a cancelled effect would skip the stop and leave the port
            // bound.
            withContext(NonCancellable) {
                runCatching { server.stopSuspend(gracePeriodMillis = 0, timeoutMillis = 1000) }
            }
        }
    }
}

private const val HOST: String = "127.0.0.1"

private const val STATE_PARAM: String = "state"

/**
 * 16 bytes give 32 hex characters.
 */
private const val NONCE_LENGTH: Int = 16
