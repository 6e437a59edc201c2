/*
 * Builds and caches the client engine's object graph for one flavor and one navigation context.
 * `create` looks the graph up in the context's instance keeper and calls `buildComponent` only on
 * a miss. `buildComponent` wires the auth client, an optional web-session HTTP client, the account
 * store, billing, purchases and a server entitlement check. `checkServerEntitlement` runs under
 * one mutex and writes a per-user verdict into `serverEntitlement`, reusing it for 15 s. Sign-in
 * changes, resume, a conflated refresh channel, purchases and the startup action all trigger that
 * check. The published entitlement flow prefers that verdict over local billing state.
 */
package com.bravitro.engine.client

import co.touchlab.kermit.Logger
import com.arkivanov.decompose.ComponentContext
import com.arkivanov.decompose.DefaultComponentContext
import com.arkivanov.essenty.instancekeeper.InstanceKeeper
import com.arkivanov.essenty.lifecycle.Lifecycle
import com.arkivanov.essenty.lifecycle.coroutines.coroutineScope
import com.bravitro.engine.api.client.ClientFlavorSpec
import com.bravitro.engine.api.error.ErrorCode
import com.bravitro.engine.api.json.EngineJson
import com.bravitro.engine.api.session.AppBootstrapResponse
import com.bravitro.engine.client.auth.AuthClientRegistry
import com.bravitro.engine.client.auth.AuthState
import com.bravitro.engine.client.auth.AuthManager
import com.bravitro.engine.client.auth.WebSessionClient
import com.bravitro.engine.client.auth.configureWebSessionEngine
import com.bravitro.engine.client.billing.BillingManager
import com.bravitro.engine.client.billing.EntitlementCache
import com.bravitro.engine.client.billing.ServerEntitlementStatus
import com.bravitro.engine.client.billing.purchase.PurchaseCoordinator
import com.bravitro.engine.client.billing.purchase.PurchaseFactory
import com.bravitro.engine.client.endpoint.DebugFlags
import com.bravitro.engine.client.endpoint.EndpointValidator
import com.bravitro.engine.client.nav.Navigator
import com.bravitro.engine.client.net.ClientJsonRpcRequest
import com.bravitro.engine.client.net.ClientJsonRpcResponse
import com.bravitro.engine.client.net.HttpClientSetup
import com.bravitro.engine.client.net.ApiException
import com.bravitro.engine.client.net.AccountStateStore
import com.bravitro.engine.client.net.dispatchWithRetry
import com.bravitro.engine.client.net.checkRpcStatus
import com.bravitro.engine.client.net.describeRpcError
import com.bravitro.engine.client.net.postRpc
import com.bravitro.engine.client.net.reportRpcFailure
import com.bravitro.engine.client.platform.io
import com.bravitro.engine.shared.subscription.EntitlementState
import com.bravitro.engine.shared.subscription.SubscriptionPlan
import com.bravitro.engine.shared.subscription.SubscriptionTier
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.plugins.HttpTimeout
import kotlin.random.Random
import kotlin.time.Clock
import kotlin.time.Instant
import kotlin.time.TimeSource
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject

/**
 * Holds the engine's root components for a navigation context.
 *
 * [create] assembles them and keeps one instance per flavor and lifecycle in the
 * context's instance keeper.
 */
class EngineComponent(
    val authClient: AuthManager,
    val sessionController: AccountStateStore,
    val navigation: Navigator,
    val entitlement: StateFlow<EntitlementState> = MutableStateFlow(EntitlementState.Unknown),
    val purchases: PurchaseFactory,
    val startupAction: suspend () -> Unit,
) {
    companion object {
        /** Returns the engine component graph for [spec] bound to [context]. */
        fun create(spec: ClientFlavorSpec, context: ComponentContext): EngineComponent {
            // Precondition: `check` throws IllegalStateException for a destroyed context, so
            // nothing is built or cached for a lifecycle that will never call onDestroy again.
            check(context.lifecycle.state != Lifecycle.State.DESTROYED) {
                "Cannot create navigation for a destroyed component"
            }
            // The key pairs the flavor id with the lifecycle object. Two flavors sharing one
            // context get separate graphs, and the same flavor under another lifecycle gets a new
            // one.
            val instanceKey = "EngineNavContext:${spec.id}" to context.lifecycle
            // On a keeper hit the stored instance is reused as is. Only a miss runs the block
            // below, which builds the graph and registers it.
            val instance: InstanceKeeper.Instance = context.instanceKeeper.get(instanceKey) ?: run {
                val childContext =
                    DefaultComponentContext(
                        lifecycle = context.lifecycle,
                        stateKeeper = context.stateKeeper,
                        backHandler = context.backHandler,
                    )
                // Clean up the instance if the lifecycle is destroyed before we get here
                if (context.lifecycle.state == Lifecycle.State.DESTROYED) {
                    context.instanceKeeper.remove(instanceKey)
                } else {
                    // Removing the key in onDestroy stops the keeper from handing this graph to a
                    // later `create` call once its lifecycle has ended.
                    context.lifecycle.subscribe(
                        object : Lifecycle.Callbacks {
                            override fun onDestroy() {
                                context.instanceKeeper.remove(instanceKey)
                            }
                        },
                    )
                }
                // Built only on a cache miss, so the coroutines, HTTP client and lifecycle
                // subscriptions inside `buildComponent` are set up once per key.
                val component = buildComponent(spec, childContext)
                // The component is wrapped so the keeper can hold it, and it is stored only after
                // building has finished.
                InstanceKeeper.SimpleInstance(component).also { context.instanceKeeper.put(instanceKey, it) }
            }
            // Both casts rely on the value under this key being the SimpleInstance stored above.
            // Any other object under the same key would throw ClassCastException here.
            return (instance as InstanceKeeper.SimpleInstance<*>).instance as EngineComponent
        }

        private fun buildComponent(
            spec: ClientFlavorSpec,
            context: ComponentContext,
        ): EngineComponent {
            // A monotonic mark, so the "stage=entitlement" timing log measures elapsed time from
            // graph construction, unaffected by wall-clock changes.
            val bootStartedAt = TimeSource.Monotonic.markNow()
            val timingLog = Logger.withTag("StartupTiming")
            // The scope is bound to the context lifecycle and cancelled with it. SupervisorJob
            // keeps one failing child, such as the warm-up, from cancelling the entitlement
            // collectors.
            val componentScope =
                context.coroutineScope(Dispatchers.Main + SupervisorJob() + ClientCoroutineContexts.default())

            // Destructures the project URL and key. Only the key's `value` is passed on to the
            // registry.
            val (supabaseUrl, supabaseKey) = spec.supabaseProject()
            // The auth client comes from AuthClientRegistry, given the URL, the key, the flavor id
            // and whether this flavor uses cookie sessions.
            val authClient =
                AuthClientRegistry
                    .getOrCreateClient(
                        supabaseUrl,
                        supabaseKey.value,
                        spec.id,
                        spec.daemonBinding.cookieSession,
                    )
            // Redirect settings come straight from the flavor's spec and are applied before any
            // other component uses the client.
            authClient.setRedirectConfig(
                spec.supabase.turnstileSiteKey,
                spec.supabase.turnstilePageUrl,
            )

            // Billing runs in the component scope. Its `entitlementState` is the local fallback in
            // the combined entitlement flow below.
            val billing = BillingManager(componentScope, spec)
            val webSessionClient =
                if (spec.daemonBinding.cookieSession) {
                    // Only cookie-session flavors get this client, with a 20 s request and 15 s
                    // connect timeout. Other flavors pass null web-session callbacks to
                    // AccountStateStore.
                    HttpClient {
                        engine { configureWebSessionEngine(this) }
                        install(HttpTimeout) {
                            requestTimeoutMillis = 20_000L
                            connectTimeoutMillis = 15_000L
                        }
                    }
                        .also(HttpClientSetup::install)
                        .let { httpClient ->
                            WebSessionClient(
                                httpClient = httpClient,
                                baseUrl = EndpointValidator.resolveBaseUrl(spec),
                                scope = componentScope,
                                tokenProvider = authClient::accessToken,
                                onUnauthenticated = {},
                            )
                        }
                        .also(authClient::installWebSession)
                } else {
                    null
                }
            // `webSessionClient?.let { it::refresh }` yields a bound reference or null. Each of
            // the three web-session callbacks is therefore present only for cookie-session
            // flavors.
            val sessionController =
                AccountStateStore(
                    spec = spec,
                    webSessionState = authClient.webSessionState,
                    scope = componentScope,
                    onAuthStateChange = authClient::onSessionStateChanged,
                    onRefreshWebSession = webSessionClient?.let { it::refresh },
                    onSignOutWebSession = webSessionClient?.let { it::signOut },
                    onExpireWebSession = webSessionClient?.let { it::expire },
                ).also { client ->
                    if (context.lifecycle.state == Lifecycle.State.DESTROYED) {
                        // A lifecycle that is already destroyed will not call onDestroy, so the
                        // store is closed at once. Otherwise it is closed when the lifecycle ends.
                        client.close()
                    } else {
                        context.lifecycle.subscribe(
                            object : Lifecycle.Callbacks {
                                override fun onDestroy() {
                                    client.close()
                                }
                            },
                        )
                    }
                }

            // Fire-and-forget. Under the SupervisorJob, a failure here does not stop the other
            // coroutines in the scope.
            componentScope.launch { warmUpClient() }
            // The refresh is launched rather than run inline, so the account-changed callback
            // returns at once.
            sessionController.setOnAccountChanged { componentScope.launch { authClient.refreshSession() } }
            sessionController.setPendingAction { authClient.awaitSession() }

            // Last server verdict, keyed by the user it was fetched for.
            val serverEntitlement = MutableStateFlow<Pair<String, EntitlementState>?>(null)
            // Shared with Navigator. Only a successful active check or a confirmed purchase resets
            // it to false, and nothing in this method sets it to true.
            val entitlementLapsed = MutableStateFlow(false)
            // Serializes `checkServerEntitlement` with the purchase callback, so their writes to
            // `serverEntitlement`, `lastServerCheckAt` and `verifiedUserId` never interleave.
            val mutex = Mutex()
            val entitlementCache = EntitlementCache(sessionController.settings, spec.id)
            // CONFLATED means many refresh requests sent while a check runs collapse into one
            // pending request. `trySend` never suspends.
            val refreshRequests = Channel<Unit>(Channel.CONFLATED)
            // Tells Navigator that the first sign-in-driven check has finished. It is reset to
            // false on any state that is not signed in.
            val initialCheckDone = MutableStateFlow(false)
            var verifiedUserId: String? = null
            componentScope.launch {
                // Any state other than SignedIn, errors included, clears the verified user and the
                // initial-check flag.
                authClient.webSessionState.collect { auth ->
                    if (auth !is AuthState.SignedIn) {
                        verifiedUserId = null
                        initialCheckDone.value = false
                    }
                }
            }
            // Remembers the last user id seen by the sign-in collector, so repeated emissions for
            // the same user do not trigger another bootstrap check.
            var lastSeenUserId: String? = null
            // A fixed active verdict with tier PRO and expiry DISTANT_FUTURE. It stands for any
            // server-confirmed access, whatever plan the server holds.
            val serverVerifiedPro: EntitlementState =
                EntitlementState.Active(
                    SubscriptionPlan(
                        "server-verified",
                        "Pro (server verified)",
                        SubscriptionTier.PRO,
                        emptyList(),
                        0.0,
                        "USD",
                    ),
                    Instant.DISTANT_FUTURE,
                    true,
                )
            // Epoch milliseconds of the last successful server check; 0 until one succeeds. It is
            // shared across users, while the cached verdict itself is per user.
            var lastServerCheckAt = 0L

            /** Runs [block] and fails when the server gives no answer in time. */
            suspend fun <T> withServerTimeout(block: suspend () -> T): T =
                withTimeoutOrNull(ClientTimeouts.serverAnswer()) { block() }
                    ?: throw IllegalStateException("no answer from the server within ${ClientTimeouts.serverAnswer()}")

            /**
             * Asks the server whether the signed-in user has access. A recent cached verdict is
             * reused unless [useBootstrap] or [force] is set; a failed check keeps a granted verdict.
             */
            suspend fun checkServerEntitlement(useBootstrap: Boolean = false, force: Boolean = false): Boolean =
                mutex.withLock {
                    // Without a signed-in user it returns false and leaves all shared state
                    // untouched.
                    val signedIn = authClient.webSessionState.value as? AuthState.SignedIn ?: return@withLock false
                    val now = Clock.System.now().toEpochMilliseconds()
                    // The cached verdict counts only when it was stored for the current user, so
                    // switching accounts never reuses another user's answer.
                    val cached = serverEntitlement.value?.takeIf { it.first == signedIn.userId }?.second
                    // Example: a check at t=100000 stored Active. A plain call at t=110000 sees
                    // 10000 < 15000 and returns true with no request. At t=116000, or with `force`
                    // or `useBootstrap` set, it asks the server again.
                    if (!useBootstrap && !force && cached != null && cached != EntitlementState.Unknown &&
                        now - lastServerCheckAt < 15_000L
                    ) {
                        return@withLock cached.hasAccess
                    }
                    val status =
                        try {
                            // The bootstrap path runs only when `useBootstrap` is set. Any failure
                            // other than cancellation is logged, yields null, and falls back to
                            // `entitlement.status`.
                            val bootstrapStatus =
                                if (!useBootstrap) {
                                    null
                                } else {
                                    try {
                                        val bootstrapStartedAt = TimeSource.Monotonic.markNow()
                                        val response =
                                            withServerTimeout {
                                                val method = "app.bootstrap"
                                                val params =
                                                    buildJsonObject {
                                                        // Both extra data sets are switched off. Only the
                                                        // entitlement fields and the account cache use this
                                                        // response.
                                                        put("include_usage", JsonPrimitive(false))
                                                        put("include_chats", JsonPrimitive(false))
                                                    }
                                                // The request id is "rpc-" followed by a random
                                                // non-negative Long.
                                                val request =
                                                    ClientJsonRpcRequest(
                                                        method = method,
                                                        params = params,
                                                        id = "rpc-" + Random.nextLong(0L, Long.MAX_VALUE),
                                                    )
                                                val httpResponse = dispatchWithRetry(sessionController, method, request, true)
                                                // The boot header is recorded before the HTTP status
                                                // check, so error responses update it too.
                                                sessionController.setBootId(httpResponse.headers["X-Sharpshooter-Boot"])
                                                httpResponse.checkRpcStatus(sessionController, method)
                                                // The body is read on the `io` dispatcher, keeping
                                                // network reads off the Main dispatcher the scope
                                                // runs on.
                                                val body =
                                                    withContext(io) { httpResponse.body<JsonElement>() }
                                                val rpcResponse =
                                                    EngineJson.json.decodeFromJsonElement(
                                                        ClientJsonRpcResponse.serializer(),
                                                        body,
                                                    )
                                                // An RPC-level error is turned into ApiException. An
                                                // unauthorized code first notifies the account store
                                                // that the session changed.
                                                val error = rpcResponse.error
                                                if (error != null) {
                                                    if (ErrorCode.findByCodeOrRpcCode(error.errorCode, error.code) ==
                                                        ErrorCode.ERR_UNAUTHORIZED
                                                    ) {
                                                        sessionController.onSessionChanged()
                                                    }
                                                    val code = ErrorCode.findByCodeOrRpcCode(error.errorCode, error.code)
                                                    // `data` is taken from the raw JSON's `error.data`,
                                                    // not the decoded response, and is passed both to
                                                    // the message and to the exception.
                                                    val data = ((body as? JsonObject)?.get("error") as? JsonObject)?.get("data")
                                                    val exception =
                                                        ApiException(
                                                            code,
                                                            null,
                                                            error.code,
                                                            describeRpcError(code, error.message, null, method, data),
                                                            serverMessage = error.message,
                                                            data = data,
                                                        )
                                                    // The failure is reported, then thrown. On this
                                                    // bootstrap path the catch below swallows it and
                                                    // switches to the fallback call.
                                                    exception.reportRpcFailure(sessionController)
                                                    throw exception
                                                }
                                                withContext(io) {
                                                    EngineJson.json.decodeFromJsonElement(
                                                        AppBootstrapResponse.serializer(),
                                                        rpcResponse.result ?: JsonNull,
                                                    )
                                                }
                                            }
                                        // Stage timing is logged only when debug flags are
                                        // enabled.
                                        if (DebugFlags.enabled()) {
                                            timingLog.i {
                                                "stage=bootstrap ms=${bootstrapStartedAt.elapsedNow().inWholeMilliseconds}"
                                            }
                                        }
                                        // The bootstrap is cached only if the session state still
                                        // equals the one captured at the start. A sign-out or
                                        // account switch mid-request therefore does not store it
                                        // under the old user.
                                        if (authClient.webSessionState.value == signedIn) {
                                            sessionController.cacheBootstrap(signedIn.userId, response)
                                        }
                                        // Maps the bootstrap fields onto the same
                                        // ServerEntitlementStatus shape that `entitlement.status`
                                        // returns, so the code below handles both sources alike.
                                        ServerEntitlementStatus(
                                            response.active,
                                            response.state,
                                            response.validUntilEpochMs,
                                            response.maxSpeed,
                                        )
                                    } catch (e: Exception) {
                                        // Cancellation is rethrown so scope cancellation is not
                                        // mistaken for a bootstrap failure.
                                        if (e is CancellationException) throw e
                                        Logger.withTag("ServerEntitlement").w {
                                            "app.bootstrap failed, asking entitlement.status: ${e.message}"
                                        }
                                        null
                                    }
                                }
                            // If bootstrap was skipped or failed, `entitlement.status` is called.
                            // Its errors and timeouts go to the outer catch.
                            val resolved =
                                bootstrapStatus ?: withServerTimeout {
                                    val method = "entitlement.status"
                                    // An empty params object: the server works out the user from
                                    // the session.
                                    val params = buildJsonObject {}
                                    val request =
                                        ClientJsonRpcRequest(
                                            method = method,
                                            params = params,
                                            id = "rpc-" + Random.nextLong(0L, Long.MAX_VALUE),
                                        )
                                    val httpResponse = dispatchWithRetry(sessionController, method, request, true)
                                    // The same boot-header, status-check, decode and error-mapping
                                    // sequence as the bootstrap call, for `entitlement.status`.
                                    sessionController.setBootId(httpResponse.headers["X-Sharpshooter-Boot"])
                                    httpResponse.checkRpcStatus(sessionController, method)
                                    val body =
                                        withContext(io) { httpResponse.body<JsonElement>() }
                                    val rpcResponse =
                                        EngineJson.json.decodeFromJsonElement(
                                            ClientJsonRpcResponse.serializer(),
                                            body,
                                        )
                                    val error = rpcResponse.error
                                    if (error != null) {
                                        if (ErrorCode.findByCodeOrRpcCode(error.errorCode, error.code) == ErrorCode.ERR_UNAUTHORIZED) {
                                            sessionController.onSessionChanged()
                                        }
                                        val code = ErrorCode.findByCodeOrRpcCode(error.errorCode, error.code)
                                        val data = ((body as? JsonObject)?.get("error") as? JsonObject)?.get("data")
                                        val exception =
                                            ApiException(
                                                code,
                                                null,
                                                error.code,
                                                describeRpcError(code, error.message, null, method, data),
                                                serverMessage = error.message,
                                                data = data,
                                            )
                                        exception.reportRpcFailure(sessionController)
                                        throw exception
                                    }
                                    withContext(io) {
                                        EngineJson.json.decodeFromJsonElement(
                                            ServerEntitlementStatus.serializer(),
                                            rpcResponse.result ?: JsonNull,
                                        )
                                    }
                                }
                            // If the session changed during the request, it returns false and
                            // writes nothing.
                            if (authClient.webSessionState.value != signedIn) return@withLock false
                            // Inactive with state Unknown or Loading means no verdict. Example:
                            // the stored verdict for user u is Active, so this returns true and
                            // changes nothing. If the stored verdict is None or absent, it stores
                            // Unknown and returns false.
                            if (!resolved.active &&
                                (resolved.state == EntitlementState.Unknown.wireName ||
                                    resolved.state == EntitlementState.Loading.wireName)
                            ) {
                                Logger.withTag("ServerEntitlement").w {
                                    "entitlement.status returned no verdict; retaining launch admission"
                                }
                                val retained = serverEntitlement.value?.takeIf { it.first == signedIn.userId }?.second
                                if (retained?.hasAccess != true) {
                                    // Storing Unknown makes the combined flow fall back to the
                                    // local billing state for this user.
                                    serverEntitlement.value = signedIn.userId to EntitlementState.Unknown
                                }
                                return@withLock retained?.hasAccess ?: false
                            }
                            resolved
                        } catch (e: Exception) {
                            // Same rule as the no-verdict case: a granted verdict survives a
                            // failed check. The timestamp is not updated, so the next call
                            // retries.
                            if (e is CancellationException) throw e
                            if (authClient.webSessionState.value != signedIn) return@withLock false
                            Logger.withTag("ServerEntitlement").w { "entitlement.status check failed: ${e.message}" }
                            val retained = serverEntitlement.value?.takeIf { it.first == signedIn.userId }?.second
                            if (retained?.hasAccess != true) {
                                serverEntitlement.value = signedIn.userId to EntitlementState.Unknown
                            }
                            return@withLock retained?.hasAccess ?: false
                        }
                    // Checked again after the try block, so a session change during the request
                    // leaves no trace.
                    if (authClient.webSessionState.value != signedIn) return@withLock false
                    val active = status.active
                    // Max speed is stored for every verdict, active or not.
                    sessionController.updateMaxSpeed(signedIn.userId, status.maxSpeed)
                    if (active) {
                        sessionController.syncEntitlement(signedIn.userId)
                    }
                    // Checked again after the account-store calls, so a session change while they
                    // ran leaves the verdict unwritten.
                    if (authClient.webSessionState.value != signedIn) return@withLock false
                    // The verdict is binary: active becomes the fixed Pro state, anything else
                    // None. The server's state string matters only for the no-verdict test above.
                    val verdict = if (active) serverVerifiedPro else EntitlementState.None
                    if (active) {
                        // Records the server expiry, null if the server sent none, along with the
                        // current time.
                        entitlementCache.recordActive(
                            signedIn.userId,
                            status.validUntilEpochMs?.let { Instant.fromEpochMilliseconds(it) },
                            Clock.System.now(),
                        )
                    } else {
                        // An inactive verdict removes any cached entitlement for this user.
                        entitlementCache.clear(signedIn.userId)
                    }
                    verifiedUserId = signedIn.userId
                    // Updated only after a successful verdict, which starts a new 15 s reuse
                    // window.
                    lastServerCheckAt = Clock.System.now().toEpochMilliseconds()
                    serverEntitlement.value = signedIn.userId to verdict
                    // Only an active verdict resets the lapsed flag. An inactive one leaves it as
                    // it was.
                    if (active) {
                        entitlementLapsed.value = false
                    }
                    if (active) {
                        sessionController.onEntitlementVerified()
                    }
                    active
                }

            // Each resume of a signed-in session launches a plain check, so within 15 s of the
            // last one it reuses the cached verdict.
            context.lifecycle.subscribe(
                object : Lifecycle.Callbacks {
                    override fun onResume() {
                        if (authClient.webSessionState.value is AuthState.SignedIn) {
                            componentScope.launch { checkServerEntitlement() }
                        }
                    }
                },
            )
            // When a purchase is confirmed, it grants the fixed Pro verdict under the same mutex,
            // but only if that purchase's user is still signed in. The second argument is ignored,
            // and `lastServerCheckAt` is not touched.
            val purchaseCoordinator =
                PurchaseCoordinator(sessionController, authClient.webSessionState) { userId, _ ->
                    mutex.withLock {
                        if ((authClient.webSessionState.value as? AuthState.SignedIn)?.userId == userId) {
                            serverEntitlement.value = userId to serverVerifiedPro
                            entitlementLapsed.value = false
                            sessionController.onEntitlementVerified()
                        }
                    }
                }
            // Purchase settings live under the "engine" namespace of the account store's settings.
            val purchaseFactory =
                PurchaseFactory.create(
                    spec,
                    purchaseCoordinator,
                    NamespacedSettings("engine", sessionController.settings),
                )

            // Example: signed in as u, a server value of (u, None) yields None even when billing
            // says Active. A value of (u, Unknown), (v, Active) or null yields the billing state.
            // Sharing starts eagerly with the initial value Unknown.
            val entitlementFlow =
                combine(
                    billing.entitlementState,
                    serverEntitlement,
                    authClient.webSessionState,
                ) { localEntitlement, server, auth ->
                    val userId = (auth as? AuthState.SignedIn)?.userId
                    val verified = server?.takeIf { it.first == userId }?.second
                    if (verified != null && verified != EntitlementState.Unknown) verified else localEntitlement
                }.stateIn(componentScope, SharingStarted.Eagerly, EntitlementState.Unknown)

            // One coroutine hosts the refresh loop as a child and the sign-in collector. Both end
            // when the scope is cancelled.
            componentScope.launch {
                launch {
                    // Each conflated request forces one check. Checks run one after another, never
                    // in parallel.
                    for (request in refreshRequests) {
                        checkServerEntitlement(force = true)
                    }
                }
                authClient.webSessionState.collect { auth ->
                    val userId = (auth as? AuthState.SignedIn)?.userId
                    // Emissions for the same user id return early. While no user has been seen
                    // yet, a signed-out emission also returns here, and `initialCheckDone` stays
                    // false.
                    if (userId == lastSeenUserId) return@collect
                    lastSeenUserId = userId
                    if (userId != null) {
                        // The first check for each newly seen user goes through bootstrap. Its
                        // result is ignored here, since the verdict reaches consumers through
                        // `serverEntitlement`.
                        checkServerEntitlement(useBootstrap = true)
                    }
                    // Set after the check whether it succeeded or failed, and also when the user
                    // id changes to null.
                    initialCheckDone.value = true
                    if (DebugFlags.enabled()) {
                        timingLog.i { "stage=entitlement ms=${bootStartedAt.elapsedNow().inWholeMilliseconds}" }
                    }
                }
            }
            // Refreshes purchases first, then forces a server check, so a just-completed purchase
            // can be reflected in the forced check.
            val refreshEntitlement: suspend () -> Unit = {
                purchaseCoordinator.refresh()
                checkServerEntitlement(force = true)
            }

            val rootNav =
                Navigator(
                    context,
                    spec,
                    authClient.webSessionState,
                    entitlementFlow,
                    authClient::handleAuthResult,
                    refreshEntitlement,
                    { sessionController.shutdown() },
                    purchaseFactory,
                    sessionController.settings,
                    entitlementLapsed,
                    {
                        // The retry callback queues a forced check. If auth is in the Error state,
                        // it also launches another sign-in attempt.
                        refreshRequests.trySend(Unit)
                        if (authClient.webSessionState.value is AuthState.Error) {
                            componentScope.launch { authClient.retrySignIn() }
                        }
                    },
                    initialCheckDone,
                )
            // The startup action runs a plain check. Only when that returns false does it refresh
            // purchases and force a second check. Example: within 15 s of a cached Active verdict,
            // it returns true and does nothing more.
            return EngineComponent(
                authClient = authClient,
                sessionController = sessionController,
                navigation = rootNav,
                entitlement = entitlementFlow,
                purchases = purchaseFactory,
                startupAction = {
                    if (!checkServerEntitlement()) {
                        refreshEntitlement()
                    }
                },
            )
        }
    }
}
