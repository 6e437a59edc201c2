/*
 * Builds the client root for one flavor: an auth manager from the shared registry, platform
 * billing, an account state store, a purchase coordinator and factory, the root component and an
 * age gate, all running in one coroutine scope tied to the component's lifecycle. The server's
 * entitlement verdict lives in one flow of (userId, state) pairs. The helper objects built here
 * share that flow with a check timestamp, a loading flag and a mutex. checkEntitlement asks the
 * server while holding the mutex, discards any answer that arrives after the auth state changed,
 * and records the verdict. The combined entitlement flow and the readiness flow both read that
 * verdict. create must be called before the component is destroyed; the result is kept per flavor
 * and lifecycle until onDestroy removes it.
 */
package com.bravitro.engine.client

import co.touchlab.kermit.Logger
import com.arkivanov.decompose.ComponentContext
import com.arkivanov.decompose.DefaultComponentContext
import com.arkivanov.essenty.instancekeeper.getOrCreateSimple
import com.arkivanov.essenty.lifecycle.Lifecycle
import com.arkivanov.essenty.lifecycle.coroutines.coroutineScope
import com.bravitro.engine.api.client.ClientFlavorSpec
import com.bravitro.engine.api.profile.AccountRecordRequest
import com.bravitro.engine.api.profile.AgeConfirmationClaim
import com.bravitro.engine.api.session.AppBootstrapResponse
import com.bravitro.engine.client.auth.AuthClientRegistry
import com.bravitro.engine.client.auth.AuthManager
import com.bravitro.engine.client.auth.AuthState
import com.bravitro.engine.client.billing.EntitlementValidity
import com.bravitro.engine.client.billing.PlatformBilling
import com.bravitro.engine.client.billing.ServerEntitlementStatus
import com.bravitro.engine.client.billing.purchase.PurchaseCoordinator
import com.bravitro.engine.client.billing.purchase.PurchaseFlowFactory
import com.bravitro.engine.client.files.isDevelopmentBuild
import com.bravitro.engine.client.nav.EngineRootComponent
import com.bravitro.engine.client.net.AccountStateStore
import com.bravitro.engine.client.net.AgeClaimSubmitter
import com.bravitro.engine.client.net.rpc
import com.bravitro.engine.client.privacy.AgeConfirmationGate
import com.bravitro.engine.shared.subscription.EntitlementState
import com.bravitro.engine.shared.subscription.SubscriptionPlan
import com.bravitro.engine.shared.subscription.SubscriptionTier
import kotlin.time.Clock
import kotlin.time.Instant
import kotlin.time.TimeSource
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject

/**
 * The composed client-side navigation surface. Owns auth, account state, purchase-flow
 * creation, and entitlement state/refresh for one client-root component.
 *
 * @property entitlement Entitlement state combined from platform billing, the server verdict
 *   and the auth state.
 * @property purchases Builds purchase flows.
 * @property sessionRefresh Refreshes the signed-in user's entitlement verdict.
 */
class EngineNavigation internal constructor(
    val auth: AuthManager,
    val session: AccountStateStore,
    val navigation: EngineRootComponent,
    val entitlement: StateFlow<EntitlementState> = MutableStateFlow(EntitlementState.Unknown),
    val purchases: PurchaseFlowFactory,
    val sessionRefresh: suspend () -> Unit,
    /** The age check after sign-in: a held sign-in is asked its age over the app. */
    val ageGate: AgeConfirmationGate,
) {
    /** What the screens reach through LocalScreenServices. */
    val screenServices: EngineNavigation get() = this

    companion object Factory {
        /**
         * Returns the navigation kept in [componentContext]'s instance keeper for [spec],
         * creating it on first use.
         */
        fun create(spec: ClientFlavorSpec, componentContext: ComponentContext): EngineNavigation {
            val lifecycle = componentContext.lifecycle
            // A destroyed component gets an IllegalStateException from check instead of a
            // navigation.
            check(lifecycle.state != Lifecycle.State.DESTROYED) {
                "Cannot create navigation for a destroyed component"
            }

            // The key pairs the flavor id with the lifecycle object, so another flavor or another
            // lifecycle gets its own instance; spec.id "a" yields ("EngineNavContext:a",
            // lifecycle).
            val key = "EngineNavContext:${spec.id}" to lifecycle

            // The block runs only when nothing is kept under key, so later calls with the same
            // flavor and lifecycle return the same navigation and the same scope.
            return componentContext.instanceKeeper.getOrCreateSimple(key) {
                // The child context reuses the parent's lifecycle, state keeper and back handler,
                // so everything built below follows the parent's lifecycle.
                val childContext = DefaultComponentContext(
                    lifecycle = componentContext.lifecycle,
                    stateKeeper = componentContext.stateKeeper,
                    backHandler = componentContext.backHandler,
                )
                // Removing the entry on destroy makes the next create build a fresh navigation
                // instead of returning one whose lifecycle-bound scope has ended.
                if (lifecycle.state == Lifecycle.State.DESTROYED) {
                    componentContext.instanceKeeper.remove(key)
                } else {
                    lifecycle.subscribe(
                        object : Lifecycle.Callbacks {
                            override fun onDestroy() {
                                componentContext.instanceKeeper.remove(key)
                            }
                        },
                    )
                }
                // The navigation is built on the child context, so its scope and lifecycle
                // subscriptions end when the parent is destroyed.
                buildNavigation(spec, childContext)
            }
        }

        @Suppress("LongMethod")
        private fun buildNavigation(
            spec: ClientFlavorSpec,
            componentContext: ComponentContext,
        ): EngineNavigation {
            // Monotonic mark taken before any setup; EntitlementSyncLambda receives it as its
            // startup mark.
            val startup = TimeSource.Monotonic.markNow()
            val startupLog = Logger.withTag("StartupTiming")
            // SupervisorJob: a failing child must not cancel the scope or its siblings.
            val scope = componentContext.coroutineScope(
                Dispatchers.Main + SupervisorJob() + engineExceptionHandler,
            )

            // The auth manager is fetched from AuthClientRegistry by project URL, key value and
            // flavor id rather than constructed here.
            val (projectUrl, publishableKey) = spec.supabaseProject()
            val authManager = AuthClientRegistry.getOrCreate(
                projectUrl,
                publishableKey.value,
                flavorId = spec.id,
            )
            val platformBilling = PlatformBilling(scope, spec)
            // The store observes the auth manager's state and launches its work in the same
            // supervised scope.
            val stateStore = AccountStateStore(
                spec = spec,
                authState = authManager.authState,
                scope = scope,
                callback = ClientAuthCallback(authManager),
            )

            val componentLifecycle = componentContext.lifecycle
            // The store is disposed right away when the lifecycle is already destroyed, otherwise
            // from onDestroy.
            if (componentLifecycle.state == Lifecycle.State.DESTROYED) {
                stateStore.dispose()
            } else {
                componentLifecycle.subscribe(
                    object : Lifecycle.Callbacks {
                        override fun onDestroy() {
                            stateStore.dispose()
                        }
                    },
                )
            }

            // StartupTask starts before the store callbacks below are set.
            scope.launch(block = StartupTask())

            // Each time the store fires this callback, a separate AuthRefreshTask is launched in
            // the scope.
            stateStore.setCallback {
                launchTokenRefresh(scope, authManager)
            }
            // The pending action calls refreshSession directly, without launching a task.
            stateStore.setPendingAction { authManager.refreshSession() }

            // Last recorded verdict as (userId, state). It is null before the first verdict, and a
            // pair for another user counts as no verdict for the signed-in one.
            val serverEntitlement = MutableStateFlow<Pair<String, EntitlementState>?>(null)
            // Epoch millis of the last recorded verdict. checkEntitlement reads null as 0, so the
            // first check never hits the 15s cache.
            val lastEntitlementCheckMs = AtomicReference<Long?>(null)
            // checkEntitlement sets this to false once it records an active verdict.
            val entitlementLoading = MutableStateFlow(false)
            // checkEntitlement holds this for its whole run; the sync, purchase-refresh and
            // guarded-refresh helpers receive the same instance.
            val entitlementCheckMutex = Mutex()
            // checkEntitlement sets this to the user id each time it records a verdict.
            val loadingForUserId = AtomicReference<String?>(null)
            // Per-user valid-until times, kept in the store's settings for this flavor.
            val entitlementValidity = EntitlementValidity(stateStore.settings, flavorId = spec.id)
            // Every server-granted access is recorded as this one Active state with a fixed PRO
            // plan renewing at DISTANT_FUTURE; the server's own expiry is tracked only by
            // entitlementValidity.
            val activeEscapedEntitlement: EntitlementState = EntitlementState.Active(
                plan = SubscriptionPlan(
                    id = "server-verified",
                    name = "Pro (server verified)",
                    tier = SubscriptionTier.PRO,
                    features = emptyList(),
                    pricePerMonth = 0.0,
                    currency = "USD",
                ),
                renewsAt = Instant.DISTANT_FUTURE,
                willRenew = true,
            )

            // Every resume refreshes an expiring session and runs a cached check. Repeated resumes
            // within 15s reuse the verdict instead of calling the server.
            componentContext.lifecycle.subscribe(
                EntitlementSyncCallbacks(
                    authManager, scope, entitlementCheckMutex, serverEntitlement, lastEntitlementCheckMs, stateStore,
                    activeEscapedEntitlement, entitlementValidity, loadingForUserId, entitlementLoading, startupLog,
                ),
            )

            // The refresh handler gets the same mutex, verdict flow and loading flag that
            // checkEntitlement uses.
            val internalRpc = PurchaseCoordinator(
                client = stateStore,
                authState = authManager.authState,
                refreshHandler = PurchaseRefreshCallback(
                    store = stateStore,
                    entitlementCheckMutex = entitlementCheckMutex,
                    authManager = authManager,
                    serverEntitlement = serverEntitlement,
                    loadingEntitlement = activeEscapedEntitlement,
                    entitlementLoading = entitlementLoading,
                ),
            )

            // The factory's settings live under the "engine" scope of the store's settings.
            val purchaseFactory = PurchaseFlowFactory.create(
                flavor = spec,
                api = internalRpc,
                settings = SettingsStore("engine", stateStore.settings),
            )

            // EntitlementCombiner merges billing, the server verdict and auth. Eagerly starts
            // collecting at once, and the flow holds Unknown until the first combined value.
            val entitlement: StateFlow<EntitlementState> = combine(
                platformBilling.entitlementState,
                serverEntitlement,
                authManager.authState,
                EntitlementCombiner()::combine,
            ).stateIn(scope, SharingStarted.Eagerly, EntitlementState.Unknown)

            // A sign-in resumes the cached entitlement and checks until a verdict for the user is
            // recorded; a sign-out clears what the account held.
            scope.launch {
                // invokeWithScope receives this launched coroutine's scope, along with a fresh
                // empty AtomicReference of its own.
                EntitlementSyncLambda(
                    authManager, startupLog, AtomicReference(null), loadingForUserId, entitlementCheckMutex,
                    entitlementLoading, entitlementValidity, serverEntitlement, stateStore, platformBilling, startup,
                    activeEscapedEntitlement, lastEntitlementCheckMs,
                ).invokeWithScope(this)
            }

            // The root reads readiness: a verdict for the signed-in user is held.
            val entitlementReady: StateFlow<Boolean> = combine(serverEntitlement, authManager.authState) { verdict, auth ->
                verdict != null && verdict.first == (auth as? AuthState.SignedIn)?.userId
            }.stateIn(scope, SharingStarted.Eagerly, false)

            // The check bound to this navigation's shared state; the root receives it as its
            // entitlement refresher.
            val entitlementCheck: suspend () -> Boolean = EntitlementStatusCheck(
                authManager, internalRpc, entitlementCheckMutex, serverEntitlement, lastEntitlementCheckMs, stateStore,
                activeEscapedEntitlement, entitlementValidity, loadingForUserId, entitlementLoading, startupLog,
            )::invoke

            // The root gets the combined entitlement and readiness flows plus refreshers for auth
            // and entitlement.
            val engineRoot = EngineRootComponent(
                componentContext = componentContext,
                flavorSpec = spec,
                authState = authManager.authState,
                entitlement = entitlement,
                authRefresher = authManager::refreshSession,
                entitlementRefresher = entitlementCheck,
                purchaseManager = purchaseFactory,
                settings = stateStore.settings,
                ready = entitlementReady,
            )

            // A paid call the daemon refused raises the root's entitlement challenge; a resync forces it.
            stateStore.setSubscriptionCallback { state, resync -> engineRoot.onEntitlementChallenge(resync, state) }

            // The age check: the device's pass lives in the "engine" settings; a held account is signed out.
            val submitClaim = AgeClaimSubmitter(stateStore)
            // The claim's app version comes from the jpackage.app-version system property when it
            // is set and non-blank, and from the flavor's store version otherwise.
            val ageGate = AgeConfirmationGate(
                settings = SettingsStore("engine", stateStore.settings),
                currentOwner = stateStore::currentAccountId,
                scope = scope,
                record = { claim -> submitClaim(claim) },
                claim = { reason, answered ->
                    val version = System.getProperty("jpackage.app-version")?.takeIf { it.isNotBlank() } ?: spec.storeVersion
                    AgeConfirmationClaim(oldEnough = answered, appVersion = version, source = reason)
                },
                signOut = authManager::signOut,
            )
            // Each account that signs in is reported to the gate, confirmed when the daemon's account record already
            // holds its confirmed age.
            scope.launch {
                // Refreshing states are dropped before mapping, so a refresh neither reads as a
                // sign-out nor repeats the user. The states A, Refreshing, A report A once, while
                // A, signed out, A report it twice.
                authManager.authState.filter { it !is AuthState.Refreshing }.map { (it as? AuthState.SignedIn)?.userId }
                    .distinctUntilChanged().filterNotNull()
                    .collect { owner -> ageGate.recordPass(owner, confirmed = ageConfirmedOnDaemon(stateStore)) }
            }

            // sessionRefresh wraps the check in GuardedRefreshLambda instead of exposing
            // entitlementCheck directly.
            return EngineNavigation(
                auth = authManager,
                session = stateStore,
                navigation = engineRoot,
                entitlement = entitlement,
                purchases = purchaseFactory,
                sessionRefresh = GuardedRefreshLambda(
                    entitlementCheck, entitlementCheckMutex, authManager, serverEntitlement, lastEntitlementCheckMs,
                    stateStore, activeEscapedEntitlement, entitlementValidity, loadingForUserId, entitlementLoading, startupLog,
                )::invokeSuspendBlock,
                ageGate = ageGate,
            )
        }

        /** True when the daemon's account record holds a confirmed age and no age hold; false when it cannot be read. */
        private suspend fun ageConfirmedOnDaemon(stateStore: AccountStateStore): Boolean = try {
            // One record fetch per reported sign-in; the age counts as confirmed only when
            // ageConfirmedAt is set and ageLocked is false.
            stateStore.fetchAccountRecord(AccountRecordRequest()).let { it.ageConfirmedAt != null && !it.ageLocked }
        } catch (e: CancellationException) {
            // Rethrown before the generic catch, so cancelling the scope is not turned into false.
            throw e
        } catch (e: Exception) {
            // Any other failure counts as not confirmed.
            false
        }

        /**
         * Checks the signed-in user's entitlement with the server and records the verdict.
         *
         * A verdict for the same user younger than 15s is reused unless [forceBootstrap] or
         * [bypassCache] is set. With [forceBootstrap], `app.bootstrap` is asked first and
         * `entitlement.status` only if that fails.
         */
        @Suppress("CyclomaticComplexMethod", "NestedBlockDepth")
        internal suspend fun checkEntitlement(
            entitlementCheckMutex: Mutex,
            authManager: AuthManager,
            serverEntitlement: MutableStateFlow<Pair<String, EntitlementState>?>,
            lastEntitlementCheckMs: AtomicReference<Long?>,
            stateStore: AccountStateStore,
            activeEscapedEntitlement: EntitlementState,
            entitlementValidity: EntitlementValidity,
            loadingForUserId: AtomicReference<String?>,
            entitlementLoading: MutableStateFlow<Boolean>,
            startupLog: Logger,
            forceBootstrap: Boolean = false,
            bypassCache: Boolean = false,
        ): Boolean {
            // The whole check runs under the mutex, so a waiting caller may find the cache already
            // filled by the one before it.
            return entitlementCheckMutex.withLock {
                // Any state other than SignedIn returns false without touching shared state.
                val auth = authManager.authState.value as? AuthState.SignedIn
                    ?: return false
                val now = Clock.System.now().toEpochMilliseconds()

                // Reuse a recent verdict for the same user.
                val cachedForUid = serverEntitlement.value?.takeIf { it.first == auth.userId }?.second

                // A cached Unknown never satisfies the cache, so a check that failed before is
                // retried at once.
                if (!forceBootstrap && !bypassCache && cachedForUid != null && cachedForUid != EntitlementState.Unknown) {
                    // With the last check at 100_000 ms and now at 110_000 ms, the gap is 10_000,
                    // which is below 15_000, so the cached hasAccess is returned; at 116_000 the
                    // server is asked.
                    if (now - (lastEntitlementCheckMs.get() ?: 0L) < 15_000L) {
                        return cachedForUid.hasAccess
                    }
                }

                val response: ServerEntitlementStatus = try {
                    var bootstrapStatus: ServerEntitlementStatus? = null
                    // Only forceBootstrap tries app.bootstrap; a normal check goes straight to
                    // entitlement.status.
                    if (forceBootstrap) {
                        bootstrapStatus = try {
                            val bootstrapClock = TimeSource.Monotonic.markNow()
                            val bootstrap = stateStore.rpc<AppBootstrapResponse>(
                                method = "app.bootstrap",
                                params = buildJsonObject {
                                    put("include_usage", JsonPrimitive(false))
                                    put("include_chats", JsonPrimitive(false))
                                },
                            )
                            // Bootstrap timing is logged only in development builds.
                            if (isDevelopmentBuild()) {
                                startupLog.i("stage=bootstrap ms=${bootstrapClock.elapsedNow().inWholeMilliseconds}")
                            }
                            // The bootstrap is stored only if the auth state still equals the one
                            // read at the start, so a user switch during the call cannot store it
                            // under the old id.
                            if (authManager.authState.value == auth) {
                                stateStore.storeBootstrap(auth.userId, bootstrap)
                            }
                            ServerEntitlementStatus(
                                active = bootstrap.active,
                                state = bootstrap.state,
                                validUntilEpochMs = bootstrap.validUntilEpochMs,
                                maxSpeed = bootstrap.maxSpeed,
                            )
                        } catch (e: Exception) {
                            // Cancellation is rethrown; any other failure becomes null, which
                            // sends the check to entitlement.status below.
                            if (e is CancellationException) throw e
                            // Fall back to entitlement.status below.
                            Logger.withTag("ServerEntitlement")
                                .w("app.bootstrap failed, asking entitlement.status: ${e.message}")
                            null
                        }
                    }

                    val status = bootstrapStatus ?: stateStore.rpc<ServerEntitlementStatus>(
                        method = "entitlement.status",
                        params = buildJsonObject { },
                    )

                    // A changed auth state after the call discards the answer and returns false.
                    if (authManager.authState.value != auth) {
                        return false
                    }

                    // An inactive answer whose state is Unknown or Loading is treated as no
                    // verdict, not as a denial.
                    if (!status.active &&
                        (status.state == EntitlementState.Unknown.wireName || status.state == EntitlementState.Loading.wireName)
                    ) {
                        // No verdict from the server: keep the cached admission for this user.
                        Logger.withTag("ServerEntitlement")
                            .w("entitlement.status returned no verdict; retaining launch admission")
                        val fallbackEntitlement = serverEntitlement.value?.takeIf {
                            it.first == auth.userId
                        }?.second

                        // A cached granting verdict is kept and returned. Otherwise the user is
                        // marked Unknown, which also keeps the next check off the cache.
                        if (fallbackEntitlement?.hasAccess != true) {
                            serverEntitlement.value = auth.userId to EntitlementState.Unknown
                        }
                        return fallbackEntitlement?.hasAccess ?: false
                    }
                    status
                } catch (e: Exception) {
                    // Cancellation passes through; other failures fall back to the cache below.
                    if (e is CancellationException) throw e
                    // A user change during a failed call returns false without writing a fallback.
                    if (authManager.authState.value != auth) {
                        return false
                    }
                    Logger.withTag("ServerEntitlement").w("entitlement.status check failed: ${e.message}")

                    // On failure keep the cached verdict for this user.
                    val fallbackEntitlement = serverEntitlement.value?.takeIf {
                        it.first == auth.userId
                    }?.second

                    if (fallbackEntitlement?.hasAccess != true) {
                        // No granting verdict cached: mark it as unknown.
                        serverEntitlement.value = auth.userId to EntitlementState.Unknown
                    }
                    return fallbackEntitlement?.hasAccess ?: false
                }

                // A user change is checked again before the answer's side effects are stored.
                if (authManager.authState.value != auth) {
                    return false
                }

                // The effort level is stored for every answer; the encrypted snapshot is restored
                // only when access is active.
                stateStore.storeEffortLevel(auth.userId, response.maxSpeed)
                if (response.active) {
                    stateStore.restoreEncryptedSnapshot(auth.userId)
                }

                // Checked once more after the store calls, so no verdict is recorded for a user
                // who signed out meanwhile.
                if (authManager.authState.value != auth) {
                    return false
                }

                // Any inactive answer that reaches this point is recorded as None.
                val state = when {
                    response.active -> activeEscapedEntitlement
                    else -> EntitlementState.None
                }

                if (response.active) {
                    // validUntil is null when the server sends none; an inactive answer clears the
                    // user's entry instead.
                    entitlementValidity.setValidUntil(
                        key = auth.userId,
                        validUntil = response.validUntilEpochMs?.let { Instant.fromEpochMilliseconds(it) },
                        now = Clock.System.now(),
                    )
                } else {
                    entitlementValidity.clear(auth.userId)
                }

                // Record the verdict.
                loadingForUserId.set(auth.userId)
                // The timestamp is written before the verdict is published, so the next cache
                // check measures from this verdict.
                lastEntitlementCheckMs.set(Clock.System.now().toEpochMilliseconds())
                serverEntitlement.value = auth.userId to state

                // Only an active answer clears the loading flag and bumps the store's generation;
                // a None verdict leaves both unchanged.
                if (response.active) {
                    entitlementLoading.value = false
                    stateStore.bumpGeneration()
                }

                response.active
            }
        }

        /**
         * Each call launches its own AuthRefreshTask in the given scope.
         */
        private fun launchTokenRefresh(
            scope: CoroutineScope,
            authManager: AuthManager,
        ) {
            scope.launch(
                block = AuthRefreshTask(
                    authManager = authManager,
                ),
            )
        }
    }
}
