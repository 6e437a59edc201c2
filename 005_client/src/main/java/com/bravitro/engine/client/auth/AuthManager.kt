package com.bravitro.engine.client.auth

import co.touchlab.kermit.Logger
import com.bravitro.engine.api.validation.InputValidator
import com.bravitro.engine.client.net.ConnectivityProbe
import com.bravitro.engine.client.screens.StateCache
import com.bravitro.engine.client.strings.DefaultStrings
import com.bravitro.engine.client.strings.UiText
import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.annotations.SupabaseExperimental
import io.github.jan.supabase.annotations.SupabaseInternal
import io.github.jan.supabase.auth.Auth
import io.github.jan.supabase.auth.AuthConfig
import io.github.jan.supabase.auth.FlowType
import io.github.jan.supabase.auth.OtpType
import io.github.jan.supabase.auth.auth
import io.github.jan.supabase.auth.exception.AuthErrorCode
import io.github.jan.supabase.auth.exception.AuthRestException
import io.github.jan.supabase.auth.providers.builtin.Email
import io.github.jan.supabase.auth.providers.builtin.OTP
import io.github.jan.supabase.auth.status.SessionSource
import io.github.jan.supabase.auth.status.SessionStatus
import io.github.jan.supabase.auth.user.UserSession
import io.github.jan.supabase.createSupabaseClient
import io.github.jan.supabase.exceptions.RestException
import io.ktor.client.HttpClientConfig
import io.ktor.client.plugins.api.createClientPlugin
import io.ktor.http.Url
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.getAndUpdate
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.updateAndGet
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import kotlin.time.Clock
import kotlin.time.Duration
import kotlin.time.Duration.Companion.seconds

/**
 * Manages Supabase authentication: email/password sign-in/sign-up, OTP,
 * password reset, session refresh and sign-out.
 */
class AuthManager(
    supabaseUrl: String,
    publishableKey: String,
    internal val scope: CoroutineScope,
    flavorId: String = "default",
    deeplinkScheme: String = flavorId,
    deeplinkHost: String = "auth-callback",
) {
    internal val logger = Logger.withTag("SupabaseAuth")

    /** Set while a password reset is in progress; the auth state then reads as signed out. */
    internal val recovering = MutableStateFlow(false)

    /** True until the startup session resume has settled; the auth state then reads as initializing. */
    internal val online = MutableStateFlow(true)

    private val refreshMutex = Mutex()

    /** Refresh token paired with the session it was exchanged for, kept until that session is imported. */
    internal var pendingRecovery: Pair<String, UserSession>? = null

    internal val mutableErrors = MutableStateFlow<String?>(null)

    /** Localized authentication error message for the UI. */
    val errors: StateFlow<String?> = mutableErrors.asStateFlow()

    internal val sessionSaver = SafeSessionManager(flavorId, supabaseUrl)

    /** Local session epoch; advanced on sign-out and session expiry. */
    internal val sessionEpoch = MutableStateFlow(0L)

    /** Last value of [sessionEpoch] published after an advance. */
    private val mutableEpochChanges = MutableStateFlow(0L)

    internal val storedEpoch = MutableStateFlow(0L)

    internal val storedSession = MutableStateFlow<UserSession?>(null)

    /** Refresh tokens involved in the refresh currently in flight. */
    internal val knownRefreshTokens = MutableStateFlow<Set<String>>(emptySet())

    /** User id of the last expired session, handed off through [consumeUserId]. */
    private val storedUserId = MutableStateFlow<String?>(null)

    private val healthProbe =
        ConnectivityProbe("${supabaseUrl.trimEnd('/')}/auth/v1/health", "/auth/v1/health")

    init {
        // Secret keys are refused before any client is built with them.
        require(!publishableKey.startsWith("sb_secret_")) {
            "SupabaseAuth: publishableKey must be an anon/publishable key — sb_secret_* keys must never reach the client"
        }
        require(!publishableKey.contains("service_role")) {
            "SupabaseAuth: publishableKey contains 'service_role' — service-role keys must not be used on the client"
        }
    }

    @OptIn(SupabaseInternal::class)
    val supabaseClient: SupabaseClient = createSupabaseClient(
        supabaseUrl = supabaseUrl,
        supabaseKey = publishableKey,
    ) {
        // The health probe is installed on the client's HTTP engine.
        httpConfig { installHealthProbePlugin(this, supabaseUrl) }
        install(Auth) { configureAuth(deeplinkScheme, deeplinkHost) }
    }

    val sessionStorage: PlatformAuth = PlatformAuth(supabaseClient)

    /**
     * Observable auth state derived from Supabase's session status.
     */
    val authState: StateFlow<AuthState> = combine(
        supabaseClient.auth.sessionStatus,
        recovering,
        online,
    ) { sessionStatus, isRecovering, isOnline ->
        when {
            // While the startup resume runs, the state reads as initializing whatever the session
            // status is, and this check comes before recovery.
            isOnline -> AuthState.Refreshing
            // During a password reset the recovery session never reads as authenticated.
            isRecovering -> AuthState.Anonymous
            else -> sessionStatus.toAuthState()
        }.also { state ->
            // An authenticated session clears any pending error message.
            if (state is AuthState.SignedIn) {
                mutableErrors.value = null
            }
        }
    }.stateIn(scope, SharingStarted.Eagerly, AuthState.Refreshing)

    init {
        scope.launch {
            val resumeLogger = Logger.withTag("AuthResume")
            try {
                supabaseClient.auth.awaitInitialization()
            } catch (ex: Throwable) {
                // The initializing state is ended even if initialization fails, so the UI does not
                // stay initializing.
                online.value = false
                throw ex
            }
            try {
                val session = supabaseClient.auth.currentSessionOrNull()
                if (session == null) {
                    resumeLogger.i { "[AUTH-RESUME] path=login reason=no_session" }
                    return@launch
                }
                // A session with 60 seconds or less left is refreshed before it is used; for
                // example, 45 seconds left takes the refresh path.
                val expiresSoon = session.expiresAt <= Clock.System.now() + 60.seconds
                if (!expiresSoon) {
                    resumeLogger.i {
                        "[AUTH-RESUME] path=fresh exp_in_s=${(session.expiresAt - Clock.System.now()).inWholeSeconds}"
                    }
                    return@launch
                }
                // The refresh runs in the outer scope, so it goes on after the wait times out.
                val deferred = scope.async(block = AwaitSessionLambda(this@AuthManager))
                // The startup wait is capped at 8 seconds; a null outcome means the refresh is
                // still running in the outer scope.
                val outcome = withTimeoutOrNull(8.seconds, AwaitDeferredLambda(deferred))
                when (outcome) {
                    SessionRefreshResult.REFRESHED ->
                        resumeLogger.i { "[AUTH-RESUME] path=refreshed" }
                    SessionRefreshResult.REFUSED ->
                        resumeLogger.i {
                            "[AUTH-RESUME] path=login reason=refresh_refused"
                        }
                    SessionRefreshResult.UNAVAILABLE ->
                        resumeLogger.i {
                            "[AUTH-RESUME] path=offline reason=refresh_unavailable"
                        }
                    // The refresh did not finish within the wait.
                    null -> resumeLogger.i { "[AUTH-RESUME] path=offline reason=refresh_slow" }
                }
            } finally {
                // Every path, including the early returns and a refresh error, ends the
                // initializing state.
                online.value = false
            }
        }

        // Follows the auth state for proactive refreshes.
        scope.launch {
            authState.collectLatest(ProactiveRefreshLambda(this@AuthManager))
        }
    }

    @OptIn(SupabaseExperimental::class)
    private fun AuthConfig.configureAuth(deeplinkScheme: String, deeplinkHost: String) {
        // Automatic refresh is off so that refreshes only go through refreshSession and its lock.
        alwaysAutoRefresh = false
        sessionManager = SessionStoreBridge(this@AuthManager)
        enableLifecycleCallbacks = false
        scheme = deeplinkScheme
        host = deeplinkHost
        // PKCE flow; deep links come back on the configured scheme and host.
        flowType = FlowType.PKCE
        // The platform launcher is set only when one is available.
        getUrlLauncher()?.let { urlLauncher = it }
    }

    internal fun SessionStatus.toAuthState(): AuthState = when (this) {
        is SessionStatus.Authenticated -> {
            // A blank user id is treated like a missing one.
            val id = session.user?.id?.takeIf { it.isNotBlank() }
            if (id == null) {
                // Without a user id the session is reported as an error.
                AuthState.Error(
                    "Authenticated session has no user identity",
                    DefaultStrings.get(UiText.AUTH_ERROR_UNVERIFIED_IDENTITY),
                )
            } else {
                AuthState.SignedIn(session.accessToken, id, session.expiresAt)
            }
        }
        is SessionStatus.NotAuthenticated -> AuthState.Anonymous
        SessionStatus.Initializing -> AuthState.Refreshing
        is SessionStatus.RefreshFailure ->
            AuthState.Error("Token refresh failed")
    }

    suspend fun signInWithEmailPassword(email: String, password: String) {
        logger.d { "signInWithEmailPassword" }
        supabaseClient.auth.signInWith(Email) {
            this.email = email
            this.password = password
        }
    }

    /**
     * Creates a password account and reports the outcome of the sign-up.
     */
    suspend fun signUpWithEmailPassword(email: String, password: String): SignUpOutcome {
        logger.d { "signUpWithEmailPassword" }
        require(InputValidator.isPasswordWithinByteLimit(password)) { "password_too_long" }
        val user = supabaseClient.auth.signUpWith(Email) {
            this.email = email
            this.password = password
        }
        val outcome = when {
            // No user in the reply: the sign-up signed the user in.
            user == null -> SignUpOutcome.SIGNED_IN
            // A user without identities is treated as an already registered e-mail.
            user.identities.isNullOrEmpty() -> SignUpOutcome.ALREADY_REGISTERED
            else -> SignUpOutcome.CODE_SENT
        }
        logger.d { "signUpWithEmailPassword outcome=$outcome" }
        return outcome
    }

    suspend fun signInWithEmailOtp(email: String) {
        logger.d { "signInWithEmailOtp" }
        supabaseClient.auth.signInWith(OTP) {
            this.email = email
        }
    }

    suspend fun verifyEmailOtp(email: String, token: String) {
        logger.d { "verifyEmailOtp" }
        supabaseClient.auth.verifyEmailOtp(OtpType.Email.EMAIL, email, token)
    }

    suspend fun sendPasswordReset(email: String) {
        logger.d { "sendPasswordReset" }
        supabaseClient.auth.resetPasswordForEmail(email)
    }

    /**
     * Completes an e-mail password reset with the recovery code and sets the new password.
     */
    suspend fun resetPasswordWithCode(email: String, code: String, newPassword: String) {
        logger.d { "resetPasswordWithCode" }
        // New passwords shorter than 10 characters are refused before the recovery code is used.
        require(newPassword.length >= 10) { "weak_password" }
        require(InputValidator.isPasswordWithinByteLimit(newPassword)) { "password_too_long" }
        // Recovery is set before the code is verified, so the session it creates reads as signed
        // out.
        recovering.value = true
        // Set once the code is verified; later failures are wrapped in AuthWrapperException.
        var passwordStage = false
        var completedAndImported = false
        try {
            supabaseClient.auth.verifyEmailOtp(OtpType.Email.RECOVERY, email, code)
            passwordStage = true
            try {
                supabaseClient.auth.updateUser {
                    password = newPassword
                }
            } catch (ex: AuthRestException) {
                // Setting the same password again still completes the reset.
                if (ex.errorCode != AuthErrorCode.SamePassword) throw ex
            }
            // After a successful update a session must exist; a missing one fails the reset as a
            // password update error.
            val completed = checkNotNull(supabaseClient.auth.currentSessionOrNull())
            // The completed session is saved before the reset counts as completed and imported.
            sessionSaver.saveSession(completed)
            completedAndImported = true
        } catch (ex: CancellationException) {
            throw ex
        } catch (ex: Exception) {
            // Errors after the code was accepted are wrapped so callers can tell a spent code from
            // a bad one.
            if (passwordStage) throw AuthWrapperException(ex)
            throw ex
        } finally {
            if (!completedAndImported) {
                // Clearing runs even when the caller is cancelled, so a half-finished recovery
                // session is not left behind.
                withContext(NonCancellable) {
                    runCatching { supabaseClient.auth.clearSession() }
                        .onFailure { error -> logger.w(error) { "Failed to clear unfinished recovery session" } }
                }
            }
            // Stays in recovery only if an unfinished recovery session could not be cleared.
            recovering.value = !completedAndImported &&
                supabaseClient.auth.currentSessionOrNull() != null
        }
    }

    /**
     * Re-sends the sign-up confirmation code. Pairs with [verifyEmailOtp].
     */
    suspend fun resendSignUpCode(email: String) {
        logger.d { "resendSignUpCode" }
        supabaseClient.auth.resendEmail(OtpType.Email.SIGNUP, email)
    }

    // -------------------------------------------------------------------------
    // Manual refresh
    // -------------------------------------------------------------------------

    /**
     * Refreshes the current session under [refreshMutex]. A refused refresh
     * expires the session; other failures report [SessionRefreshResult.UNAVAILABLE].
     */
    suspend fun refreshSession(): SessionRefreshResult {
        // Access token seen before waiting for the lock; a different one afterwards
        // means another caller already refreshed.
        val witnessedToken = supabaseClient.auth.currentSessionOrNull()?.accessToken
        refreshMutex.withLock {
            val witnessedSession = supabaseClient.auth.currentSessionOrNull()
            val witnessedAccessToken = witnessedSession?.accessToken
            if (witnessedToken != null &&
                witnessedAccessToken != null &&
                witnessedAccessToken != witnessedToken
            ) {
                return SessionRefreshResult.REFRESHED
            }
            // With no session, a caller during the startup resume gets UNAVAILABLE because the
            // session may still appear; once the resume has settled, a missing session counts as
            // REFUSED.
            val current = witnessedSession
                ?: return if (online.value) {
                    SessionRefreshResult.UNAVAILABLE
                } else {
                    SessionRefreshResult.REFUSED
                }
            return try {
                // NonCancellable keeps the refresh, the import and the token bookkeeping together,
                // so a cancelled caller cannot leave a refresh token spent without its reply
                // imported.
                withContext(NonCancellable) {
                    val epochAtStart = sessionEpoch.value
                    knownRefreshTokens.value = setOf(current.refreshToken)
                    try {
                        // Reuse a reply already obtained for this refresh token.
                        val fresh = pendingRecovery?.takeIf { it.first == current.refreshToken }?.second
                            ?: supabaseClient.auth.refreshSession(current.refreshToken)
                        // A session replaced meanwhile, or a newer stored epoch, discards this reply.
                        val replacedLive = supabaseClient.auth.currentSessionOrNull()
                        // A live session with another refresh token, or a session stored at a
                        // newer epoch, means a sign-in or sign-out happened meanwhile, and
                        // importing this reply would overwrite it.
                        if (replacedLive?.refreshToken != current.refreshToken ||
                            storedEpoch.value > epochAtStart
                        ) {
                            pendingRecovery = null
                            logger.i { "refresh: session replaced while refreshing, reply discarded" }
                            return@withContext SessionRefreshResult.UNAVAILABLE
                        }
                        // The pair is kept until the import finishes, so a retry after a failed
                        // import can reuse the reply.
                        pendingRecovery = current.refreshToken to fresh
                        // Both the old and the new refresh token belong to this refresh while the
                        // import runs.
                        knownRefreshTokens.value = setOf(current.refreshToken, fresh.refreshToken)
                        supabaseClient.auth.importSession(
                            session = fresh,
                            autoRefresh = false,
                            source = SessionSource.Refresh(current),
                        )
                        pendingRecovery = null
                        reconcileAfterRefresh(fresh, epochAtStart)
                        SessionRefreshResult.REFRESHED
                    } finally {
                        // The set is emptied on every exit, including the discard path and
                        // exceptions.
                        knownRefreshTokens.value = emptySet()
                    }
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: RestException) {
                when (e.statusCode) {
                    in RetryableStatuses.nonRetryableCodes -> {
                        logger.w { "refresh: refused status=${e.statusCode}" }
                        pendingRecovery = null
                        // The session is expired only if it is still the one whose refresh was
                        // refused, so a session that replaced it is kept.
                        if (supabaseClient.auth.currentSessionOrNull()?.refreshToken == current.refreshToken) {
                            expireSession(true)
                        }
                        SessionRefreshResult.REFUSED
                    }
                    else -> {
                        logger.w { "refresh: unavailable status=${e.statusCode}" }
                        SessionRefreshResult.UNAVAILABLE
                    }
                }
            } catch (e: Exception) {
                logger.w { "refresh: unavailable ${e::class.simpleName}" }
                SessionRefreshResult.UNAVAILABLE
            }
        }
    }

    /**
     * Settles the stored and live sessions after a refreshed session was imported,
     * in case a sign-in or sign-out happened since [epochAtStart].
     */
    internal suspend fun reconcileAfterRefresh(refreshed: UserSession, epochAtStart: Long) {
        // Each value is kept only when it moved past the epoch at the start of the refresh; for
        // example, with epochAtStart 3, storedEpoch 4 and no later sign-out, storedAfter is 4 and
        // signedOutAfter is null.
        val storedAfter = storedEpoch.value.takeIf { it > epochAtStart }
        val signedOutAfter = mutableEpochChanges.value.takeIf { it > epochAtStart }
        val live = supabaseClient.auth.currentSessionOrNull()
        val liveIsRefreshed = live?.refreshToken == refreshed.refreshToken
        val stored = storedSession.value
        // A newer store than any sign-out, while the live session is still the refreshed one but
        // storage holds another token: the late import covered a sign-in, so the stored sign-in is
        // imported again.
        if (storedAfter != null && (signedOutAfter == null || storedAfter > signedOutAfter) &&
            liveIsRefreshed && stored != null && stored.refreshToken != refreshed.refreshToken
        ) {
            logger.w {
                "refresh: a sign-in landed while the refreshed session was stored; the sign-in is imported again over the late import"
            }
            runCatching {
                supabaseClient.auth.importSession(stored, autoRefresh = false, source = SessionSource.External)
            }.onFailure { importError ->
                if (importError is CancellationException) throw importError
                logger.e(importError) { "refresh: importing the sign-in again failed; clearing the late import" }
                runCatching { supabaseClient.auth.clearSession() }
                    .onFailure { clearError -> logger.e(clearError) { "refresh: clearing the late import failed" } }
            }
            return
        }
        // A newer store while another session is live: the live session is the sign-in, so storage
        // is rewritten to match it.
        if (storedAfter != null && (signedOutAfter == null || storedAfter > signedOutAfter) &&
            !liveIsRefreshed && live != null
        ) {
            logger.w {
                "refresh: a sign-in landed while the refreshed session was stored; storage rewritten from the signed-in session"
            }
            sessionSaver.saveSession(live)
            return
        }
        // Nothing changed since the start, or the live session is no longer the refreshed one:
        // there is nothing to undo.
        if (signedOutAfter == null && storedAfter == null || !liveIsRefreshed) {
            logger.i { "refresh: new access token issued" }
            return
        }
        // Remaining case: a sign-out came after the start and the refreshed session is still live,
        // so the late import is cleared.
        logger.w { "refresh: the session changed while the refreshed session was stored; late import cleared" }
        runCatching { supabaseClient.auth.clearSession() }
            .onFailure { clearError -> logger.e(clearError) { "refresh: clearing the late import failed" } }
    }

    /**
     * Refreshes the session and reports whether a refreshed session is in place.
     */
    suspend fun refreshAndReport(): Boolean =
        refreshSession() == SessionRefreshResult.REFRESHED

    /**
     * Refreshes the current session in the background when it is within five
     * minutes of expiry.
     */
    fun refreshIfExpiringSoon() {
        val authenticated = authState.value as? AuthState.SignedIn ?: return
        val remaining = authenticated.expiresAt - Clock.System.now()
        // For example, 4 minutes left is under the 300-second threshold and starts a refresh; 6
        // minutes does not.
        if (remaining < 300.seconds) {
            scope.launch { refreshSession() }
        }
    }

    // -------------------------------------------------------------------------
    // Session management
    // -------------------------------------------------------------------------

    /**
     * Clears the local session, optionally publishing the session-expired message.
     */
    suspend fun expireSession(clearRecovery: Boolean = false) {
        if (clearRecovery) {
            mutableErrors.value = DefaultStrings.get(UiText.AUTH_ERROR_SESSION_EXPIRED)
        }
        // The epoch advances before the session is cleared.
        mutableEpochChanges.value = sessionEpoch.updateAndGet { it + 1 }
        supabaseClient.auth.currentSessionOrNull()?.let { session ->
            val epochUserId = session.user?.id?.takeIf { it.isNotBlank() }
            if (epochUserId != null) {
                // The user id is kept for consumeUserId before the session that names it is
                // cleared.
                storedUserId.value = epochUserId
            } else {
                logger.w {
                    "expireSession: the cleared session names no user; its device copies are purged only if an observer saw it signed in"
                }
            }
        }
        logger.w { "expireSession: clearing the local session" }
        // The state cache is disabled before the session is cleared.
        StateCache.clear()
        try {
            supabaseClient.auth.clearSession()
        } catch (e: Throwable) {
            // Cancellation is passed on; any other clear failure is logged and not thrown.
            if (e is CancellationException) throw e
            logger.e(e) {
                "expireSession: clearSession failed"
            }
        }
    }

    /**
     * Signs out on the server; if that fails, the local session is cleared instead.
     */
    suspend fun signOut() {
        mutableErrors.value = null
        // A sign-out advances the epoch like an expiry, so a refresh in flight will not bring the
        // session back.
        mutableEpochChanges.value = sessionEpoch.updateAndGet { it + 1 }
        logger.d { "signOut" }
        StateCache.clear()
        try {
            supabaseClient.auth.signOut()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            logger.w(e) { "signOut: server sign-out failed — clearing the local session" }
            // The local clear runs without the expired message, since the user chose to sign out.
            expireSession()
        }
    }

    /** Closes the Supabase client. */
    suspend fun close() {
        supabaseClient.close()
    }

    /** Read-and-clear; app-internal handoff of the last expired session's user id. */
    fun consumeUserId(): String? = storedUserId.getAndUpdate { null }

    /**
     * Installs a client plugin that hands the HTTP client and the Supabase host
     * to [healthProbe].
     */
    private fun installHealthProbePlugin(config: HttpClientConfig<*>, url: String) {
        // The probe receives the host of the Supabase URL and the client the plugin is installed
        // on.
        val plugin = createClientPlugin("SignInServerConnection") { healthProbe.install(client, Url(url).host) }
        config.install(plugin)
    }

    /** The secure storage every account's session is kept in, as the notices show it. */
    companion object {
        /** Why the secure storage keeps no sign-in on this machine, or null while it keeps one. */
        val status: StateFlow<SecureStorageStatus?> = SecureStorageWatch.status.asStateFlow()

        /** The secure-storage calls waiting on the keyring's answer, oldest first. */
        val listeners: StateFlow<List<SecureStorageWait>> = SecureStorageWatch.waiting.asStateFlow()

        /** How long a keyring call waits before it gives up. */
        val waitTimeout: Duration = PROCESS_TIMEOUT_SECONDS.seconds

        /** How long before [waitTimeout] a waiting call may be cancelled. */
        val cancelLeadTime: Duration = 5.seconds

        /** Asks again whether the secure storage keeps a sign-in. */
        suspend fun probeSecureStorage() {
            SecureStorageWatch.status.value = withContext(Dispatchers.IO) { SecureStorageWatch.currentStatus() }
        }

        /** Ends the keyring calls that wait: each fails as the keyring not answering. */
        fun stopWaiting() = SecureStorageWatch.waiting.value.forEach { it.stop() }
    }
}
