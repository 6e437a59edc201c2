/*
 * Holds lifecycle callbacks and small holder classes used when building the engine component. The
 * two callbacks release resources when the component is destroyed. Each holder class keeps the
 * dependencies that one suspend step needs, such as initializing, refreshing or signing out the
 * auth session, or sweeping scratch files. The entitlement holder runs a boolean check and calls
 * resolveEntitlement, with the shared mutex, flows and refs, only when that check fails. The
 * auth-state collector maps each web session state onto the loggedIn flag, waiting for
 * AuthManager.listeners to empty before it sets the flag.
 */
package com.bravitro.engine.client

import co.touchlab.kermit.Logger
import com.arkivanov.decompose.ComponentContext
import com.arkivanov.essenty.lifecycle.Lifecycle
import com.bravitro.engine.client.auth.AuthManager
import com.bravitro.engine.client.auth.AuthState
import com.bravitro.engine.client.billing.EntitlementCache
import com.bravitro.engine.client.net.AccountStateStore
import com.bravitro.engine.client.platform.ScratchFilesCleaner
import com.bravitro.engine.shared.subscription.EntitlementState
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.sync.Mutex

class EngineComponent {

    class Factory {

        // Drops the retained instance stored under this key once the component is destroyed.
        class InstanceKeeperReleaseCallbacks(
            private val context: ComponentContext,
            private val key: Pair<*, *>,
        ) : Lifecycle.Callbacks {
            override fun onDestroy() {
                context.instanceKeeper.remove(key)
            }
        }

        class NetworkReleaseCallbacks(private val speechTokenClient: AccountStateStore) : Lifecycle.Callbacks {
            override fun onDestroy() {
                // Closes the store on destroy, so nothing that outlives this lifecycle may keep
                // using it.
                speechTokenClient.close()
            }
        }

        internal class AuthInitLambda(private val auth: AuthManager) {
            suspend fun invokeTyped(scope: CoroutineScope) {
                auth.initialize()
            }
        }

        internal class PlatformSuspendLambda {
            suspend fun invokeTyped(scope: CoroutineScope) {
                ScratchFilesCleaner.sweepLeftovers()
            }
        }

        internal class AuthRefreshLambda(private val auth: AuthManager) {
            suspend fun invokeTyped(scope: CoroutineScope) {
                auth.refreshSession(true)
            }
        }

        internal class AuthSuspendLambda(
            private val auth: AuthManager,
        ) {
            suspend fun invokeTyped() {
                auth.signOut()
            }
        }

        internal class EntitlementCheckLambda(
            private val check: suspend () -> Boolean,
            private val mutex: Mutex,
            private val auth: AuthManager,
            private val entitlementFlow: MutableStateFlow<Pair<String, EntitlementState>>,
            private val lastCheck: Ref.LongRef,
            private val speechTokenClient: AccountStateStore,
            private val state: EntitlementState,
            private val entitlementCache: EntitlementCache,
            private val knownJwt: Ref.ObjectRef<String>,
            private val loggedIn: MutableStateFlow<Boolean>,
            private val logger: Logger,
        ) {
            suspend fun invokeTyped() {
                // Resolution runs only when the check returns false, and every call from here
                // passes force = true.
                if (!check()) {
                    resolveEntitlement(mutex, auth, entitlementFlow, lastCheck, speechTokenClient, state, entitlementCache, knownJwt, loggedIn, logger, force = true)
                }
            }
        }

        internal class AuthStateCollectLambda(
            private val auth: AuthManager,
            private val loggedIn: MutableStateFlow<Boolean>,
            private val knownJwt: Ref.ObjectRef<String>,
        ) {
            /**
             * Stale means the session is refreshing, or signed in with a jwt that differs from
             * knownJwt; for example, knownJwt "a" with SignedIn jwt "b" is stale, while SignedIn
             * with jwt "a" is not.
             */
            private fun isStale(ref: Ref.ObjectRef<String>, state: AuthState): Boolean =
                state is AuthState.Refreshing || (state is AuthState.SignedIn && ref.element != state.jwt)

            suspend fun invoke(scope: CoroutineScope) {
                // collectLatest cancels the delays and waits still pending for an older state when
                // a newer one arrives, so only the latest state can set loggedIn.
                auth.webSessionState.collectLatest { state ->
                    if (isStale(knownJwt, state)) {
                        delay(BootstrapTimeouts.pollDelay())

                        // Wait until no listeners remain, pausing again after each drain.
                        while (AuthManager.listeners.value.isNotEmpty()) {
                            // Suspends until the listener set is empty; the loop checks again
                            // after the pause, because listeners may be added during it.
                            AuthManager.listeners.first { it.isEmpty() }
                            delay(BootstrapTimeouts.pollDelay())
                        }

                        // Reads the current state rather than the collected one, since it may have
                        // changed during the waits; if it is no longer stale, loggedIn is left as
                        // it was.
                        if (isStale(knownJwt, auth.webSessionState.value)) {
                            loggedIn.value = true
                        }
                    } else {
                        // Any state that is not stale clears loggedIn at once, without the delay
                        // or the listener wait.
                        loggedIn.value = false
                    }
                }
            }
        }
    }
}
