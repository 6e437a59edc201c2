package com.bravitro.engine.client.auth

import co.touchlab.kermit.Logger
import com.bravitro.engine.api.auth.WebSessionError
import com.bravitro.engine.api.auth.WebSessionExchange
import com.bravitro.engine.api.auth.WebSessionGrant
import io.ktor.client.HttpClient
import io.ktor.client.plugins.timeout
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.header
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.HttpStatement
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.HttpMethod
import io.ktor.http.HttpStatusCode
import io.ktor.http.content.TextContent
import java.util.concurrent.CancellationException
import kotlin.time.Clock
import kotlin.time.Duration.Companion.seconds
import kotlin.time.Instant
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.json.Json
import com.bravitro.engine.client.platform.warmUp

/**
 * The browser's session with the server's web-session endpoints: it trades the
 * Supabase access token this page signed in with for a cookie session, keeps
 * that session refreshed before it expires, and ends it on sign-out.
 *
 * Refreshes are single-flight: concurrent callers share one pending refresh
 * per session generation. Every grant a refresh brings back is installed only
 * if the session it was started for is still the one held.
 */
class WebSessionClient(
    private val httpClient: HttpClient,
    private val baseUrl: String,
    private val scope: CoroutineScope,
    /** Drops the page's Supabase session. */
    private val dropSupabaseSession: suspend () -> Unit,
    /**
     * Drops this device's copies from the per-device stores.
     * Called with the departing account's id, or null when it is not known.
     */
    private val forgetDevice: suspend (userId: String?) -> Unit,
) {
    private val logger = Logger.withTag("WebSession")
    private val json = Json { ignoreUnknownKeys = true }

    private val mutableState = MutableStateFlow<AuthState>(AuthState.Refreshing)
    val state: StateFlow<AuthState> = mutableState.asStateFlow()

    private var grant: WebSessionGrant? = null

    private val mutex = Mutex()
    private var pendingRefresh: Deferred<TokenRefreshStatus>? = null
    private var sessionGeneration = 0
    private var refreshGeneration = 0

    private var refreshJob: Job? = null

    /**
     * Set while the session could not be refreshed and a delayed retry is
     * scheduled; [refreshSession] then reports UNAVAILABLE without a request.
     */
    private var degraded = false

    /**
     * The grant held when a refresh last found the same session still granted.
     * Finding it again means a call was refused twice on a session the server
     * still grants, which ends the session.
     */
    private var previousGrant: WebSessionGrant? = null

    private var idleJob: Job? = null
    private var sharedComputer = false

    private val pollInterval = 30.seconds

    /** CSRF token from the currently held grant, for domain-client headers. */
    fun currentCsrfToken(): String? = grant?.csrfToken

    /** The grant held now; an expiry watcher refreshes only while it still holds its own grant. */
    internal val currentGrant: WebSessionGrant? get() = grant

    /**
     * Silent start: asks the server whether a cookie session already exists and
     * turns a live one into SignedIn. Asks again with a growing delay while the
     * server is not reachable.
     */
    suspend fun restore() {
        var retry = 2.seconds
        while (true) {
            when (val outcome = sendRequest(HttpMethod.Get, "/v1/web/session")) {
                is SignInResult.Granted -> {
                    installGrant(outcome.grant)
                    return
                }
                is SignInResult.Refused ->
                    when (outcome.code) {
                        // Only an unavailable server is worth asking again.
                        "web_session_refresh" ->
                            if (refreshSession(inline = false) != TokenRefreshStatus.UNAVAILABLE) return

                        "web_session_unavailable" -> Unit // retry below

                        else -> {
                            // No session exists: drop the client's half and let the open screen ask.
                            clearSession()
                            return
                        }
                    }

                else -> Unit
            }
            logger.w { "restore: the session server is not reachable; asking again in $retry" }
            delay(retry)
            // Waits grow 2, 4, 8, 16, then stay at 30 seconds.
            retry = (retry * 2).coerceAtMost(30.seconds)
        }
    }

    /**
     * Reads the cookie's session again and checks that it still belongs to the
     * account this page loaded under. Another account answering drops this
     * session and forgets the device for the departed account.
     */
    suspend fun reconcileAccount() {
        val loadedUserId = grant?.userId
        val outcome = sendRequest(HttpMethod.Get, "/v1/web/session")
        if (outcome !is SignInResult.Granted) {
            // No readable session: falls back to restore, which retries or clears as needed.
            restore()
            return
        }
        val granted = outcome.grant
        if (loadedUserId == null || loadedUserId == granted.userId) {
            // The same account read again; a new csrf value starts a new session generation.
            if (granted.csrfToken != grant?.csrfToken) sessionGeneration++
            installGrant(granted)
            return
        }
        val departedUserId = loadedUserId
        logger.i { "[WEB-SESSION] the first screen signed another account in: this one is left, and the page reloads" }
        // Bumped so a refresh in flight for the departed account cannot install its grant.
        sessionGeneration++
        grant = null
        refreshJob?.cancel()
        mutableState.value = AuthState.Anonymous
        forgetDevice(departedUserId)
    }

    /**
     * The sign-in bridge: trades a Supabase access token for the session
     * cookie. Whatever the outcome, [dropSupabaseSession] runs afterwards.
     */
    suspend fun exchangeSupabaseSession(accessToken: String) {
        val request = WebSessionExchange(sharedComputer = AuthStateHolder.stateFlow.value)
        // Kept so installGrant keeps the shared flag on even when a grant says otherwise.
        sharedComputer = request.sharedComputer
        // The exchange is sent first; the Supabase session is dropped afterwards whatever the
        // outcome.
        val outcome = sendRequest(HttpMethod.Post, "/v1/web/session") { builder ->
            builder.timeout { requestTimeoutMillis = 120_000 }
            builder.header("Authorization", "Bearer $accessToken")
            builder.setBody(
                TextContent(
                    json.encodeToString(WebSessionExchange.serializer(), request),
                    ContentType.Application.Json
                )
            )
        }
        // The drop failing must not swallow cancellation.
        try {
            dropSupabaseSession()
        } catch (t: Throwable) {
            if (t is CancellationException) throw t
            logger.w { "the Supabase session was not dropped: ${t::class.simpleName}" }
        }
        when (outcome) {
            is SignInResult.Granted -> {
                // A new generation before the install fences any refresh started for the earlier
                // session.
                sessionGeneration++
                installGrant(outcome.grant)
            }
            is SignInResult.Refused -> {
                logger.w { "exchange refused: ${outcome.code}" }
                mutableState.value = AuthState.Error(outcome.message)
            }
            else -> mutableState.value = AuthState.Error("The sign-in service could not be reached")
        }
    }

    /**
     * Refreshes the session, sharing a refresh already in flight for the
     * current session so every caller observes one outcome.
     */
    suspend fun refreshSession(inline: Boolean = true): TokenRefreshStatus {
        currentCoroutineContext().ensureActive()
        // No session is held and none is being restored: nothing to refresh.
        if (grant == null && mutableState.value !is AuthState.Refreshing) {
            return TokenRefreshStatus.REFUSED
        }
        // A delayed retry is already scheduled.
        if (degraded) return TokenRefreshStatus.UNAVAILABLE

        val refresh =
            mutex.withLock {
                currentCoroutineContext().ensureActive()
                pendingRefresh?.takeIf {
                    // A pending refresh is shared only while it is still running and was started
                    // under the current session generation; one left from an earlier session is
                    // not awaited, and a fresh one is started instead.
                    it.isActive && refreshGeneration == sessionGeneration
                } ?: run {
                    // Captured with the session, so the refresh cannot apply a
                    // grant to a later session.
                    val generation = sessionGeneration
                    scope
                        .async {
                            try {
                                // Bounds the whole attempt, which can make three requests (read,
                                // refresh post, read again) plus one refreshMargin wait: 20 s × 3
                                // + 2 s = 62 s. A timeout yields null and degrades the session
                                // rather than refusing it.
                                withTimeoutOrNull(refreshTimeout) {
                                    performRefresh(inline, generation)
                                } ?: run {
                                    logger.w {
                                        "[WEB-SESSION] degraded: the refresh had no answer in $refreshTimeout"
                                    }
                                    degradeIfCurrent(generation)
                                }
                            } catch (e: CancellationException) {
                                // Cancellation is rethrown so it never counts as a failed refresh
                                // and never degrades the session.
                                throw e
                            } catch (e: Exception) {
                                logger.w(e) { "[WEB-SESSION] degraded: the refresh failed without a verdict" }
                                degradeIfCurrent(generation)
                            }
                        }.also {
                            pendingRefresh = it
                            // Records which session the shared refresh belongs to, so later
                            // callers and awaitCsrfToken can tell whether it still applies.
                            refreshGeneration = sessionGeneration
                        }
                }
            }
        // Awaited outside the lock, so other callers can join the same refresh while this one
        // waits.
        return refresh.await()
    }

    /** Forgets the grant kept from the last refresh that found the session unchanged. */
    fun clearPreviousGrant() {
        previousGrant = null
    }

    /**
     * One refresh attempt. When [inline], the session is read first and only
     * refreshed when it is close to expiry.
     */
    private suspend fun performRefresh(
        inline: Boolean,
        generation: Int
    ): TokenRefreshStatus {
        if (inline) {
            when (val decision = evaluateSession()) {
                is RefreshDecision.Admits -> return adoptGrant(decision.grant, generation)
                RefreshDecision.Refused -> return refuseIfCurrent(generation)
                RefreshDecision.Unreachable -> return degradeIfCurrent(generation)
                // Close to expiry: only a refresh can extend it.
                RefreshDecision.NearEnd -> Unit
            }
        }

        // The session changed while it was being read, so no refresh is posted for it.
        if (generation != sessionGeneration) return TokenRefreshStatus.UNAVAILABLE

        when (val posted = sendRequest(HttpMethod.Post, "/v1/web/session/refresh")) {
            is SignInResult.Granted -> return applyGrantIfCurrent(generation, posted.grant)

            is SignInResult.Refused ->
                when (posted.code) {
                    "web_session_rotated" -> Unit
                    "web_session_unavailable" -> return degradeIfCurrent(generation)
                    else -> return refuseIfCurrent(generation)
                }

            else -> return degradeIfCurrent(generation)
        }

        // Rotated by another holder of the same session: give the new cookie a
        // moment to land, then read the session again.
        delay(refreshMargin)
        // Checked again after the wait, since a sign-in or sign-out may have come in meanwhile.
        if (generation != sessionGeneration) return TokenRefreshStatus.UNAVAILABLE
        return when (val confirmation = evaluateSession()) {
            is RefreshDecision.Admits -> applyGrantIfCurrent(generation, confirmation.grant)
            RefreshDecision.Refused -> refuseIfCurrent(generation)
            else -> degradeIfCurrent(generation)
        }
    }

    private sealed interface RefreshDecision {
        /** A grant with enough time left to keep as it is. */
        data class Admits(
            val grant: WebSessionGrant
        ) : RefreshDecision

        /** Close to expiry, or the server asks for a refresh. */
        data object NearEnd : RefreshDecision

        /** The server refused the session. */
        data object Refused : RefreshDecision

        /** The server could not be reached or is unavailable. */
        data object Unreachable : RefreshDecision
    }

    /** Reads the current session and classifies it. */
    private suspend fun evaluateSession(): RefreshDecision =
        when (val outcome = sendRequest(HttpMethod.Get, "/v1/web/session")) {
            is SignInResult.Granted ->
                if (Instant.fromEpochSeconds(outcome.grant.expiresAtEpochSeconds) - Clock.System.now() >
                    refreshLead + refreshMargin
                ) {
                    // Kept only with more than refreshLead + refreshMargin = 62 s left: a grant
                    // with 90 s left is kept, one with 50 s left asks for a refresh.
                    RefreshDecision.Admits(outcome.grant)
                } else {
                    RefreshDecision.NearEnd
                }

            is SignInResult.Refused ->
                when (outcome.code) {
                    "web_session_refresh" -> RefreshDecision.NearEnd
                    "web_session_unavailable" -> RefreshDecision.Unreachable
                    else -> RefreshDecision.Refused
                }

            else -> RefreshDecision.Unreachable
        }

    /**
     * A grant read back while the session still serves. The same grant as the
     * one held, found a second time in a row, ends the session.
     */
    private fun adoptGrant(
        adopted: WebSessionGrant,
        generation: Int
    ): TokenRefreshStatus {
        // Under a newer session this always ends as UNAVAILABLE, and the held grant is left alone.
        if (generation != sessionGeneration) return applyGrantIfCurrent(generation, adopted)
        val held = grant
        if (held != null &&
            held.csrfToken == adopted.csrfToken &&
            held.expiresAtEpochSeconds == adopted.expiresAtEpochSeconds
        ) {
            // Compared by identity: previousGrant is only set below, and any installGrant puts a
            // new object in place, so only two unchanged reads in a row with no install between
            // them end the session.
            if (previousGrant === held) {
                logger.w { "[WEB-SESSION] a call was refused again with a session the server still grants: ended, sign in again" }
                return refuseAndClear()
            }
            previousGrant = held
            return TokenRefreshStatus.REFRESHED
        }
        return applyGrantIfCurrent(generation, adopted)
    }

    /**
     * A refresh's grant, installed only if the session it was started for is
     * still the one held.
     */
    private fun applyGrantIfCurrent(
        generation: Int,
        granted: WebSessionGrant
    ): TokenRefreshStatus {
        if (generation != sessionGeneration) {
            logger.i { "[WEB-SESSION] a refresh begun under an earlier session ended after it: its grant is dropped" }
            return TokenRefreshStatus.UNAVAILABLE
        }
        installGrant(granted)
        return TokenRefreshStatus.REFRESHED
    }

    private fun refuseIfCurrent(generation: Int): TokenRefreshStatus =
        if (generation != sessionGeneration) TokenRefreshStatus.UNAVAILABLE else refuseAndClear()

    private fun degradeIfCurrent(generation: Int): TokenRefreshStatus =
        if (generation != sessionGeneration) TokenRefreshStatus.UNAVAILABLE else degradeSession()

    private fun refuseAndClear(): TokenRefreshStatus {
        clearSession()
        return TokenRefreshStatus.REFUSED
    }

    /**
     * Keeps the held grant while the session could not be refreshed, and
     * schedules one retry after [degradedRetryDelay].
     */
    private fun degradeSession(): TokenRefreshStatus {
        // With no grant held there is nothing to keep and no retry is scheduled.
        val held = grant ?: return TokenRefreshStatus.UNAVAILABLE
        logger.w { "[WEB-SESSION] degraded: the session was not refreshed; trying again in $degradedRetryDelay" }
        refreshJob?.cancel()
        // While set, refreshSession returns UNAVAILABLE at once, so callers do not pile requests
        // on an unreachable server.
        degraded = true
        refreshJob =
            scope.launch {
                delay(degradedRetryDelay)
                // Cleared before the retry, or the retry would stop at its own degraded check.
                degraded = false
                // Only while the same grant is still held.
                if (grant === held) {
                    refreshSession()
                }
            }
        return TokenRefreshStatus.UNAVAILABLE
    }

    /**
     * The CSRF token, after waiting for a refresh of the current session that
     * is already in flight; it never starts one itself.
     */
    suspend fun awaitCsrfToken(): String? {
        // Waits only for a refresh of the current session; its result is ignored and the session
        // is read again below.
        pendingRefresh
            ?.takeIf { it.isActive && refreshGeneration == sessionGeneration }
            ?.await()
        return fetchCsrfToken()
    }

    private suspend fun fetchCsrfToken(): String? {
        when (val outcome = sendRequest(HttpMethod.Get, "/v1/web/session")) {
            is SignInResult.Granted -> {
                installGrant(outcome.grant)
                return outcome.grant.csrfToken
            }

            is SignInResult.Refused ->
                when (outcome.code) {
                    "web_session_refresh" ->
                        return if (refreshSession(inline = false) == TokenRefreshStatus.REFRESHED) {
                            currentCsrfToken()
                        } else {
                            null
                        }

                    "web_session_unavailable" -> return null
                    else -> {
                        clearSession()
                        return null
                    }
                }

            else -> return null
        }
    }

    /** Ends the session locally, without telling the server. */
    suspend fun signOut() {
        // Cleared before the device's copies are forgotten; a failure there is ignored, except
        // cancellation.
        clearSession()
        try {
            forgetDevice(null)
        } catch (t: Throwable) {
            if (t is CancellationException) throw t
        }
    }

    /**
     * The full sign-out: DELETE /v1/web/session, then the local session is
     * cleared and the device's copies are forgotten. Best-effort: a failed
     * request only leaves the session to lapse on its own.
     */
    suspend fun endSession() {
        // Read before anything is torn down.
        val userId = (state.value as? AuthState.SignedIn)?.userId
        // Sent before clearSession, while the grant's CSRF token is still held for the header.
        val outcome = sendRequest(HttpMethod.Delete, "/v1/web/session") { addCsrfHeader(it) }
        // A refusal is not logged; the local session is cleared either way.
        if (outcome == SignInResult.Unreachable) {
            logger.w { "sign-out: the server could not be told; the session lapses on its own" }
        }
        clearSession()
        try {
            forgetDevice(userId)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            logger.w { "sign-out: this device's copies were not all removed: ${e::class.simpleName}" }
        }
    }

    private fun installGrant(granted: WebSessionGrant) {
        grant = granted
        // OR, never assign: the flag asked for at the exchange stays on.
        val shared = granted.sharedComputer || sharedComputer
        // Only a warning: the shared flag stays on either way.
        if (sharedComputer && !granted.sharedComputer) {
            logger.w {
                "a shared computer was asked for, the daemon's grant says personal; keeping this page's own guards"
            }
        }
        setPlaceholderFlag(shared)
        // At most one idle watch runs at a time.
        if (shared && idleJob?.isActive != true) {
            idleJob = scope.launch { watchIdle() }
        }
        mutableState.value = AuthState.SignedIn("", granted.userId, Instant.fromEpochSeconds(granted.expiresAtEpochSeconds))
        warmUp()
        // One refresh timer per grant: the previous grant's timer is cancelled.
        refreshJob?.cancel()
        degraded = false
        // Refreshes the session shortly before the grant expires.
        refreshJob = scope.launch {
            // A grant expiring in 10 minutes is refreshed after 9; one already within the lead
            // gives a non-positive delay and refreshes at once.
            delay(Instant.fromEpochSeconds(granted.expiresAtEpochSeconds) - Clock.System.now() - refreshLead)
            refreshSession()
        }
    }

    private fun clearSession() {
        // Fences any refresh started for the torn-down session.
        sessionGeneration++
        grant = null
        refreshJob?.cancel()
        degraded = false
        // A new session starts without a remembered unchanged grant.
        previousGrant = null
        idleJob?.cancel()
        // The next exchange decides the shared flag afresh.
        sharedComputer = false
        mutableState.value = AuthState.Anonymous
    }

    /** On a shared computer, signs out after 30 minutes without input. */
    private suspend fun watchIdle() {
        // 1 800 000 ms is 30 minutes.
        val idleTimeoutMillis = 1_800_000L
        while (true) {
            // Checked every 30 s, so sign-out comes at most about 30 s after the idle limit.
            delay(pollInterval)
            // No recorded activity: the watch ends.
            val lastActivity = getPlaceholderValue() ?: return
            if (Clock.System.now().toEpochMilliseconds() - lastActivity >= idleTimeoutMillis) {
                logger.i { "shared computer: no input for 30 minutes; signing out" }
                // Launched, because signing out cancels this very job.
                scope.launch { endSession() }
                return
            }
        }
    }

    private sealed interface SignInResult {
        data object Done : SignInResult

        data class Granted(
            val grant: WebSessionGrant
        ) : SignInResult

        data class Refused(
            val code: String,
            val message: String
        ) : SignInResult

        /** Transport-level failure or a server-side error without a body. */
        data object Unreachable : SignInResult
    }

    /** One request against the web-session endpoints, decoded to a verdict. */
    private suspend fun sendRequest(
        method: HttpMethod,
        path: String,
        setup: (HttpRequestBuilder) -> Unit = {}
    ): SignInResult {
        try {
            val builder = HttpRequestBuilder()
            // Trimmed so a base URL ending in "/" does not give a double slash before the path.
            builder.url(baseUrl.trimEnd('/') + path)
            builder.method = method
            setup(builder)
            val statement = HttpStatement(builder, httpClient)
            val response: HttpResponse = statement.execute()
            val body = response.bodyAsText()
            // For DELETE any 2xx means done; other methods need exactly 200 for a grant.
            if (method == HttpMethod.Delete && (response.status.value in 200..299)) {
                return SignInResult.Done
            }
            if (response.status == HttpStatusCode.OK) {
                // A 200 whose body does not decode throws and is caught below as Unreachable.
                return SignInResult.Granted(json.decodeFromString(WebSessionGrant.serializer(), body))
            }
            // Any other status is first read as an error body; its code decides the caller's
            // branch.
            val refusal = runCatching { json.decodeFromString(WebSessionError.serializer(), body) }.getOrNull()
            if (refusal != null) return SignInResult.Refused(refusal.error, refusal.message)
            // No error body: server errors and rate limits count as unreachable.
            if (response.status.value >= 500 || response.status == HttpStatusCode.TooManyRequests) {
                return SignInResult.Unreachable
            }
            // A client error without an error body counts as a refusal, which callers other than
            // the named codes treat as no session.
            return SignInResult.Refused("web_session_sign_in", "HTTP ${response.status.value}")
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // Only the exception's class is logged.
            logger.w { "$method $path: ${e::class.simpleName}" }
            return SignInResult.Unreachable
        }
    }

    private fun addCsrfHeader(builder: HttpRequestBuilder) {
        currentCsrfToken()?.let { builder.header("X-Kvinta-CSRF", it) }
    }

    internal companion object {
        /** How long before expiry a grant is refreshed. */
        val refreshLead = 60.seconds

        /** Added to the refresh lead and waited after a rotation race. */
        val refreshMargin = 2.seconds

        /** Delay before the retry of a session that could not be refreshed. */
        val degradedRetryDelay = 30.seconds

        /** A ceiling for one request of a refresh attempt. */
        private val attemptTimeout = 20.seconds

        /** A ceiling for one whole refresh attempt. */
        val refreshTimeout = attemptTimeout * 3 + refreshMargin
    }
}

private class SessionExpiryWatcher(
    private val grant: WebSessionGrant,
    private val client: WebSessionClient
) {

    suspend fun run() {
        // Refresh ahead of expiry by the client's margin, but wait at least five seconds.
        val remaining = (Instant.fromEpochSeconds(grant.expiresAtEpochSeconds) - Clock.System.now()) - WebSessionClient.refreshMargin
        delay(remaining.coerceAtLeast(5.seconds))
        // Skips the refresh when the client's grant no longer equals this one after the wait, so
        // an outdated watcher does nothing.
        if (client.currentGrant == grant) client.refreshSession()
    }

}
