/*
 * Each health check runs as one coroutine in a scope tied to the component's lifecycle on
 * Dispatchers.IO. triggerFetch cancels the running check before starting a new one, so only the
 * latest check writes the state flow. retry and handleLogout both lead into triggerFetch, and
 * retry also cancels any pending retryJob. lastLoaded keeps the most recent Ready so each Offline
 * state can carry it, and attempt counts failures since the last success.
 */
package com.bravitro.engine.client

import co.touchlab.kermit.Logger
import com.arkivanov.decompose.ComponentContext
import com.arkivanov.essenty.lifecycle.coroutines.coroutineScope
import com.bravitro.engine.api.client.ClientFlavorSpec
import com.bravitro.engine.api.client.DomainAdapter
import com.bravitro.engine.api.client.TypographySpec
import com.bravitro.engine.client.auth.AuthState
import com.bravitro.engine.client.net.AccountStateStore
import io.ktor.client.request.get
import io.ktor.http.HttpStatusCode
import io.ktor.http.isSuccess
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * The engine's top-level state for one flavor. It asks the daemon's `/healthz` whether it answers:
 * yes -> [EngineState.Ready] on the first screen of the flavor's graph with the spec's flags and
 * tokens; no answer -> [EngineState.Offline] (server starting on 503), the attempt counting up until
 * one succeeds. On a sign-out ([AuthStateWatcher]) it goes back to loading and asks again.
 */
class EngineController(
    spec: ClientFlavorSpec,
    private val domainAdapter: DomainAdapter,
    context: ComponentContext,
    authExternal: StateFlow<AuthState>?,
    private val accountState: AccountStateStore,
    degradeWithoutSupabase: Boolean,
) {
    internal val flavorSpec: ClientFlavorSpec = spec
    internal val logger: Logger = Logger.withTag("EngineController")
    /**
     * Starts as Loading and stays so until the first health check finishes.
     */
    internal val mutableState = MutableStateFlow<EngineState>(EngineState.Loading)
    internal var lastLoaded: EngineState.Ready? = null
    internal var isLoaded: Boolean = false
    internal var retryJob: Job? = null
    private var fetchJob: Job? = null
    /**
     * The Offline state takes the value before it is incremented, so the first failure reports 0
     * and the second reports 1; a success resets it to 0.
     */
    private var attempt = 0
    private val scope = context.coroutineScope(Dispatchers.IO)

    val state: StateFlow<EngineState> = mutableState.asStateFlow()
    /**
     * copyBundle and typography hold the spec's values, exposed as read-only flows that this class
     * never changes.
     */
    val copyBundle: StateFlow<Map<String, String>> = MutableStateFlow(spec.copyOverrides)
    val typography: StateFlow<TypographySpec> = MutableStateFlow(spec.defaultTypography)

    init {
        if (degradeWithoutSupabase) logger.w { "flavor=${spec.id}: no auth services, running without sign-in" }
        triggerFetch()
        // The watcher runs in the same lifecycle scope, so it stops with the component.
        if (authExternal != null) scope.launch { AuthStateWatcher(authExternal, this@EngineController)(this) }
    }

    /** Asks again now; a pending automatic retry is dropped. */
    fun retry(userInitiated: Boolean) {
        logger.d { "retry userInitiated=$userInitiated attempt=$attempt" }
        retryJob?.cancel()
        retryJob = null
        triggerFetch()
    }

    internal fun triggerFetch() {
        // Cancelling first keeps an older, slower check from overwriting the result of a newer
        // one.
        fetchJob?.cancel()
        fetchJob = scope.launch { fetch() }
    }

    internal fun handleLogout() {
        triggerFetch()
    }

    private suspend fun fetch() {
        val status = try {
            accountState.httpClient.get("/healthz").status
        } catch (e: Exception) {
            // Cancellation from triggerFetch or the lifecycle is rethrown rather than reported as
            // an unreachable daemon.
            if (e is CancellationException) throw e
            logger.w { "daemon unreachable: ${e.message}" }
            null
        }
        if (status != null && status.isSuccess()) {
            // The screen falls back in order: the flavor graph's first entry, then the adapter's
            // first screen, then ScreenIds.home.
            val screen = flavorSpec.navGraph.firstOrNull()?.screenId
                ?: domainAdapter.screens().firstOrNull() ?: ScreenIds.home
            val ready = EngineState.Ready(
                specId = flavorSpec.id,
                activeScreen = screen,
                slotContents = emptyMap(),
                featureFlags = flavorSpec.defaultFeatureFlags,
                themeTokens = flavorSpec.defaultThemeTokens,
            )
            attempt = 0
            // lastLoaded and isLoaded are set before the Ready value is published.
            lastLoaded = ready
            isLoaded = true
            mutableState.value = ready
        } else {
            // A thrown request leaves status null, which is neither success nor 503, so
            // serverStarting is false; only a 503 answer sets it.
            mutableState.value = EngineState.Offline(
                lastGood = lastLoaded,
                retryAttempt = attempt++,
                serverStarting = status == HttpStatusCode.ServiceUnavailable,
            )
        }
    }
}
