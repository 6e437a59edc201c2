/*
 * Signs a user in through Supabase Auth with Google or Apple by opening the provider's sign-in in
 * the browser and catching its redirect on a short-lived local HTTP listener. Both public sign-in
 * methods lead into runBrowserSignIn. It starts the listener on a free port and passes that port
 * as the redirect. It then waits on a deferred that the listener's route completes with a code or
 * an error, and exchanges the code for a session. The deferred is the only state the route handler
 * and the waiting coroutine share. The listener must be started before its port is read.
 */
package com.bravitro.engine.client.auth

import androidx.compose.runtime.Composable
import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.auth.auth
import io.github.jan.supabase.auth.providers.Apple
import io.github.jan.supabase.auth.providers.Google
import io.github.jan.supabase.auth.providers.OAuthProvider
import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.http.withCharset
import io.ktor.server.cio.CIO
import io.ktor.server.engine.embeddedServer
import io.ktor.server.response.respond
import io.ktor.server.response.respondText
import io.ktor.server.routing.get
import io.ktor.server.routing.routing
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import kotlin.text.Charsets
import kotlin.time.Duration.Companion.minutes

/**
 * The client's sign-in, backed by Supabase Auth. [signInWithGoogle] and
 * [signInWithApple] run the provider's sign-in in the browser; a loopback
 * listener receives the authorization code, which is then exchanged for a
 * session.
 */
internal class AuthService(private val client: SupabaseClient) {

    /** Whether the Google sign-in is offered. */
    val googleEnabled: Boolean = true

    /** Whether the Apple sign-in is offered. */
    val appleEnabled: Boolean = true

    /** The bearer token for requests; not provided here, always null. */
    suspend fun getAccessToken(): String? = null

    /** Host view for the sign-in; nothing needs to be hosted. */
    @Composable
    fun BindToScreen() {
        // Nothing to host: the sign-in runs in the browser.
    }

    suspend fun signInWithGoogle(deepLink: String) = runBrowserSignIn(Google)

    suspend fun signInWithApple() = runBrowserSignIn(Apple)

    /**
     * Starts a throwaway loopback listener, starts the provider's sign-in
     * with that listener as the redirect, waits for the code it receives
     * and exchanges the code for a session. The listener is stopped in
     * every case.
     */
    private suspend fun runBrowserSignIn(provider: OAuthProvider) {
        // Only the first completion counts: later complete or completeExceptionally calls return
        // false, so a second browser request cannot change the outcome.
        val code = CompletableDeferred<String>()
        // Port 0 lets the operating system pick a free port; the real number is read only after
        // the start.
        val callbackListener = embeddedServer(CIO, port = 0, host = LOOPBACK_HOST) {
            routing {
                get("/") {
                    // A provider error fails the wait at once instead of leaving it to the
                    // timeout; with error "access_denied" and no description the trimmed message
                    // ends in "access_denied".
                    val failure = call.parameters["error"]
                    if (failure != null) {
                        call.respond(HttpStatusCode.BadRequest)
                        code.completeExceptionally(
                            IllegalStateException(
                                ("browser sign-in refused by the provider: $failure " +
                                    call.parameters["error_description"].orEmpty()).trim(),
                            ),
                        )
                        return@get
                    }
                    // A request with neither error nor code gets 400 and leaves the deferred open,
                    // so waiting goes on until a real callback or the timeout.
                    val returned = call.parameters["code"]
                        ?: run {
                            call.respond(HttpStatusCode.BadRequest)
                            return@get
                        }
                    // The browser is answered before the deferred completes, because completing it
                    // lets runBrowserSignIn go on to stop the listener.
                    call.respondText(CallbackPage.successHtml(), ContentType.Text.Html.withCharset(Charsets.UTF_8))
                    code.complete(returned)
                }
            }
        }
        try {
            callbackListener.startSuspend(wait = false)
            val port = callbackListener.engine
                .resolvedConnectors().first().port
            client.auth.signInWith(provider, "http://localhost:$port")
            // A timeout yields null, which error() turns into an IllegalStateException; a provider
            // error is rethrown by await instead.
            val authCode = withTimeoutOrNull(signInTimeout) { code.await() }
                ?: error("browser sign-in: no answer from the browser within $signInTimeout")
            client.auth.exchangeCodeForSession(authCode)
        } finally {
            // The listener is stopped even when the coroutine is cancelled;
            // a failed stop is only reported so it cannot replace the
            // sign-in's own outcome.
            withContext(NonCancellable) {
                try {
                    // No grace period for open requests, and at most one second for the stop.
                    callbackListener.stopSuspend(gracePeriodMillis = 0, timeoutMillis = 1000)
                } catch (t: Throwable) {
                    // Printed rather than rethrown, since an exception thrown from finally would
                    // replace any exception from the try block.
                    System.err.println("browser sign-in: callback listener did not stop cleanly: $t")
                }
            }
        }
    }

    private companion object {
        /** The address the sign-in listener binds to. */
        const val LOOPBACK_HOST = "127.0.0.1"

        /** How long to wait for the browser to come back with a code. */
        val signInTimeout = 10.minutes
    }
}
