package com.bravitro.engine.client.auth

import androidx.compose.runtime.Composable
import com.bravitro.engine.client.strings.DefaultStrings
import com.bravitro.engine.client.strings.UiString
import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.auth.auth
import io.github.jan.supabase.auth.providers.Apple
import io.github.jan.supabase.auth.providers.Google
import io.github.jan.supabase.auth.providers.OAuthProvider
import io.ktor.http.ContentType
import io.ktor.server.cio.CIO
import io.ktor.server.engine.embeddedServer
import io.ktor.server.response.respondText
import io.ktor.server.routing.get
import io.ktor.server.routing.routing
import kotlin.time.Duration.Companion.minutes
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

/**
 * The **desktop** sign-in — a browser flow whose OAuth redirect returns to a short-lived
 * listener on the loopback interface.
 */
class PlatformAuth(private val supabase: SupabaseClient) {

    /** Google is enabled — signs in through the browser (see [signIn]). */
    val googleEnabled: Boolean = true

    /** Apple is enabled — signs in through the browser (see [signIn]). */
    val appleEnabled: Boolean = true

    suspend fun signInWithGoogle(clientId: String) = signIn(Google)

    suspend fun signInWithApple() = signIn(Apple)

    /**
     * There is no WebView host here. Always returns `null`; the browser flow delivers its
     * callback to the loopback listener inside [signInWithGoogle] / [signInWithApple].
     */
    suspend fun awaitAuthCode(): String? = null

    /**
     * A deliberate no-op: there is no WebView to bind on desktop.
     */
    @Suppress("FunctionNaming", "FunctionName")
    @Composable
    fun BindToScreen() {
        // Nothing to host.
    }

    /**
     * Starts a loopback listener on an ephemeral port, opens the provider sign-in with that
     * listener as the redirect target, waits for the returned code and exchanges it for a
     * session.
     */
    private suspend fun signIn(provider: OAuthProvider) {
        // This hands the code from the route handler, which runs on the server's own coroutine, to
        // the suspended caller below.
        val authCode = CompletableDeferred<String>()
        val server = embeddedServer(CIO, port = 0, host = LOOPBACK_HOST) {
            routing {
                get("/") {
                    // Only the first request carrying a code completes the deferred; later calls
                    // to complete return false and are ignored. Requests without a code still get
                    // the return page.
                    call.request.queryParameters["code"]?.let { code -> authCode.complete(code) }
                    call.respondText(buildReturnPage(), ContentType.Text.Html)
                }
            }
        }
        try {
            // With wait = false this returns once the listener is bound instead of blocking until
            // shutdown, so the browser can be opened next.
            server.startSuspend(wait = false)
            // `port = 0` binds an OS-assigned ephemeral port; resolvedConnectors() reports the
            // actual port only AFTER startSuspend(wait = false) has bound it.
            val port = server.engine
                .resolvedConnectors()
                .first()
                .port

            supabase.auth.signInWith(provider, redirectUrl = "http://localhost:$port")

            // On timeout this yields null and the error is thrown, and the finally block still
            // stops the listener.
            val code = withTimeoutOrNull(SIGN_IN_TIMEOUT) { authCode.await() }
                ?: error("browser sign-in: no answer from the browser within $SIGN_IN_TIMEOUT")

            supabase.auth.exchangeCodeForSession(code)
        } finally {
            // Release the ephemeral port on every exit; a failed stop is only logged. Running it
            // on `NonCancellable` makes sure the stop still runs when the sign-in was cancelled.
            withContext(NonCancellable) {
                // A grace period of 0 ms and a timeout of 1,000 ms bound how long a cancelled or
                // failed sign-in waits for the listener to stop.
                runCatching { server.stopSuspend(0, 1_000) }
                    .onFailure { System.err.println("browser sign-in: callback listener did not stop cleanly: $it") }
            }
        }
    }

    /** The page the browser shows after the redirect, with the localized text HTML-escaped. */
    internal fun buildReturnPage(): String {
        // "&" is replaced first so the entities added by the later replacements are not escaped
        // again; "a<b" becomes "a&lt;b", not "a&amp;lt;b".
        val message = DefaultStrings.get(UiString.AUTH_BROWSER_RETURN_TO_APP)
            .replace("&", "&amp;")
            .replace("<", "&lt;")
            .replace(">", "&gt;")
        // The same escaped text fills both the title and the body.
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>$message</title></head><body><p>$message</p></body></html>"
    }

    private companion object {
        /** The loopback host the ephemeral listener binds. */
        const val LOOPBACK_HOST = "127.0.0.1"

        /** How long to wait for the redirect before giving up. */
        private val SIGN_IN_TIMEOUT = 10.minutes
    }
}
