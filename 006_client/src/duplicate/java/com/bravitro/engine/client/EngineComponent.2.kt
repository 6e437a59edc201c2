/*
 * Gathers the entitlement, admission, decoding and session helpers that the engine builds, while
 * forwarding the core interfaces to an injected core component. A purchase check runs through
 * RefreshEntitlement.checkActive, which trusts a successful server refresh and otherwise falls
 * back to a stored resolution. EntitlementAdmission reports usage and then waits a bounded time
 * for admission. Helpers built from the same Mutex, JWT-keyed pair flow and active flag see and
 * coordinate on one shared state, so they should be given the same instances. The remaining
 * classes wrap single calls on the auth and web session clients.
 */
package com.bravitro.engine.client

import co.touchlab.kermit.Logger
import com.bravitro.engine.api.cost.EntitlementRefreshResponse
import com.bravitro.engine.api.json.EngineJson
import com.bravitro.engine.api.session.AppBootstrapResponse
import com.bravitro.engine.client.auth.AuthState
import com.bravitro.engine.client.auth.AuthManager
import com.bravitro.engine.client.auth.TokenRefreshStatus
import com.bravitro.engine.client.auth.WebSessionClient
import com.bravitro.engine.client.billing.ServerEntitlementStatus
import com.bravitro.engine.client.billing.EntitlementCache
import com.bravitro.engine.client.billing.purchase.PurchaseCoordinator
import com.bravitro.engine.client.net.ClientJsonRpcResponse
import com.bravitro.engine.client.net.AccountStateStore
import com.bravitro.engine.shared.subscription.EntitlementState
import java.util.concurrent.CancellationException
import kotlin.jvm.internal.Ref
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.serialization.json.JsonNull

/**
 * Kotlin delegation forwards every member of both interfaces to core, so a subclass can override
 * single members while the rest still reach core.
 */
open class EngineComponent(
    private val core: EngineCoreComponent,
) : EngineCoreComponent by core,
    AdminS3InvalidationProvider by core {

    object Factory {
        /**
         * Reports the refreshed speed limit for the user and waits up to 30 seconds
         * for the purchase to be admitted. Throws when the server confirms no access
         * or when admission does not complete in time.
         */
        class EntitlementAdmission(
            private val client: AccountStateStore,
            private val session: AuthManager,
            private val mutex: Mutex,
            private val pairFlow: MutableStateFlow<Pair<String, EntitlementState>?>,
            private val entitlement: EntitlementState,
            private val activeFlow: MutableStateFlow<Boolean>,
        ) {
            suspend fun admit(response: EntitlementRefreshResponse, productId: String) {
                // Usage is reported before the access check, so it is sent even when the response
                // turns out inactive and the next line throws.
                client.reportUsage(productId, response.maxSpeed)
                check(response.active) { "Purchase has no server-confirmed access" }
                val attempt = AdmissionAttempt(mutex, session, productId, client, pairFlow, entitlement, activeFlow)
                // withTimeoutOrNull yields null after 30 seconds, so a timeout and an attempt that
                // returns false both fail the check below with the same message.
                val outcome = withTimeoutOrNull(30.seconds) { attempt.run() }
                check(outcome == true) { "Purchase admission timed out" }
            }
        }

        class ServerEntitlementDecoder(private val response: ClientJsonRpcResponse) {
            suspend fun decodeStatus(scope: CoroutineScope): ServerEntitlementStatus {
                val json = EngineJson.json
                // A missing result is decoded as JsonNull rather than short-circuited, so whether
                // that succeeds is up to the serializer; the scope argument is not read.
                return json.decodeFromJsonElement(ServerEntitlementStatus.serializer(), response.result ?: JsonNull)
            }
        }

        class AppBootstrapDecoder(private val response: ClientJsonRpcResponse) {
            suspend fun decodeBootstrap(scope: CoroutineScope): AppBootstrapResponse {
                val json = EngineJson.json
                return json.decodeFromJsonElement(
                    AppBootstrapResponse.serializer(),
                    response.result ?: JsonNull,
                )
            }
        }

        /**
         * Each wrapper from here down forwards straight to its target with no added handling, so
         * return values and exceptions pass through unchanged.
         */
        class RefreshEntitlementFunction(private val target: AuthManager) {
            suspend fun refreshEntitlement(): TokenRefreshStatus = target.refreshSession()
        }

        class CsrfTokenFunction(private val target: WebSessionClient) {
            fun csrfToken2(): String? = target.csrfToken()
        }

        class ResyncSessionFunction(private val target: WebSessionClient) {
            suspend fun resyncSession(): String = target.resync()
        }

        class DropLocalSessionFunction(private val target: AuthManager) {
            suspend fun dropLocalSessionSuspend() {
                target.dropLocalSession()
            }
        }

        class RetryAdmittedFunction(private val target: WebSessionClient) {
            fun retryAdmittedSession() {
                target.retryAdmitted()
            }
        }

        /** Picks the state paired with the signed-in user's JWT, keeping [current] only when both grant access. */
        class EntitlementMerge {
            suspend fun merge(
                current: EntitlementState,
                statePair: Pair<String, EntitlementState>?,
                authState: AuthState?,
            ): EntitlementState {
                val session = authState as? AuthState.SignedIn
                val jwt = session?.jwt
                // A signed-out user gives a null jwt, and a non-null String key never equals null,
                // so the result is Unknown whatever statePair holds; a pair stored under an older
                // JWT is ignored the same way.
                val paired = statePair?.takeIf { it.first == jwt }?.second ?: EntitlementState.Unknown
                // Keeping current only when both grant access means that if current grants access
                // and the paired state does not, the paired state wins and access is dropped.
                if (paired.hasAccess && current.hasAccess) return current
                return paired
            }
        }

        /**
         * Asks the server for a fresh entitlement and hands an active one to the
         * purchase coordinator; when the refresh fails, falls back to the stored
         * entitlement resolution.
         */
        class RefreshEntitlement(
            private val session: AuthManager,
            private val purchases: PurchaseCoordinator,
            private val mutex: Mutex,
            private val pairFlow: MutableStateFlow<Pair<String, EntitlementState>?>,
            private val lastSeenAtMs: Ref.LongRef,
            private val client: AccountStateStore,
            private val entitlement: EntitlementState,
            private val cache: EntitlementCache,
            private val token: Ref.ObjectRef<String>,
            private val activeFlow: MutableStateFlow<Boolean>,
            private val logger: Logger,
        ) {
            suspend fun checkActive(): Boolean {
                val signedIn = session.authState.value as? AuthState.SignedIn
                val jwt = signedIn?.jwt
                val refresh = try {
                    purchases.fetchEntitlements()
                } catch (e: Exception) {
                    // Cancellation is rethrown so that a cancelled caller stops here instead of
                    // being logged and treated as a failed refresh.
                    if (e is CancellationException) throw e
                    Logger.withTag("ServerEntitlement")
                        .w { "entitlement.refresh failed, using entitlement.status: ${e.message}" }
                    null
                }
                if (refresh != null) {
                    // An active refresh returns true even when no one is signed in; the
                    // coordinator is only told about it when a JWT exists to tie it to.
                    if (refresh.active) {
                        if (jwt != null) {
                            purchases.onEntitlementRefreshed(refresh, jwt)
                        }
                        return true
                    }
                    // Known-inactive is authoritative.
                    return refresh.unknown
                }

                // This is reached only when fetchEntitlements threw a non-cancellation exception;
                // a refresh that returned, active or not, never falls through. The fallback gets
                // every shared holder this class was built with.
                val ready = resolveEntitlement(
                    mutex = mutex,
                    session = session,
                    pairFlow = pairFlow,
                    lastSeenAtMs = lastSeenAtMs,
                    client = client,
                    entitlement = entitlement,
                    cache = cache,
                    token = token,
                    activeFlow = activeFlow,
                    logger = logger,
                )
                return ready
            }
        }
    }
}
