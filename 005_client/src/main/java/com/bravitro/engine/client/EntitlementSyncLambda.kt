/*
 * Watches the auth manager's state flow through an EntitlementFlowFilter and drops repeated
 * states. For each state that counts as a change, it runs an AuthStateHandler built from the
 * injected references. The handler gets the same mutex, user id and key references, sign-in flag,
 * entitlement state flow and timestamp that the entitlement check uses.
 */
package com.bravitro.engine.client

import co.touchlab.kermit.Logger
import com.bravitro.engine.client.auth.AuthManager
import com.bravitro.engine.client.auth.AuthState
import com.bravitro.engine.client.billing.EntitlementValidity
import com.bravitro.engine.client.billing.PlatformBilling
import com.bravitro.engine.client.net.AccountStateStore
import com.bravitro.engine.shared.subscription.EntitlementState
import kotlin.Pair
import java.util.concurrent.atomic.AtomicReference
import kotlin.time.TimeSource
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.sync.Mutex

/**
 * Collects distinct auth states and hands the latest one to AuthStateHandler.
 */
internal class EntitlementSyncLambda(
    private val auth: AuthManager,
    private val logger: Logger,
    private val userIdRef: AtomicReference<String?>,
    private val keyRef: AtomicReference<String?>,
    private val mutex: Mutex,
    private val needsSignIn: MutableStateFlow<Boolean>,
    private val validity: EntitlementValidity,
    private val entitlementState: MutableStateFlow<Pair<String, EntitlementState>?>,
    private val accountStore: AccountStateStore,
    private val billing: PlatformBilling,
    private val startMark: TimeSource.Monotonic.ValueTimeMark,
    private val state: EntitlementState,
    private val lastTimestamp: AtomicReference<Long?>,
) {
    /**
     * Suspends until the filtered auth flow completes, because collectLatest only returns when
     * collection ends.
     */
    suspend fun invokeWithScope(scope: kotlinx.coroutines.CoroutineScope) {
        // distinctUntilChanged compares each state only with the one just before it. For example,
        // SignedIn("u1") followed by SignedIn("u1") passes through once. SignedIn("u1"),
        // Anonymous, SignedIn("u1") passes through all three.
        val filteredFlow = EntitlementFlowFilter(auth.authState)
            .distinctUntilChanged { a, b -> isSameAuthState(a, b) }

        val handlerWrapper: suspend (AuthState) -> Unit = AuthStateHandler(
            logger, userIdRef, keyRef, mutex, needsSignIn, auth, validity,
            entitlementState, accountStore, billing, startMark, state, lastTimestamp
        )

        // collectLatest cancels a handler call that is still running when a new distinct state
        // arrives, so only the handling of the newest state runs to the end.
        filteredFlow.collectLatest { authState ->
            handlerWrapper(authState)
        }
    }

    /**
     * Two states match only when both are SignedIn with equal userId, or both are Anonymous. Any
     * other pair, including two equal states of some other kind, counts as a change.
     */
    private fun isSameAuthState(a: AuthState, b: AuthState): Boolean = (a is AuthState.SignedIn && b is AuthState.SignedIn && a.userId == b.userId) ||
        (a is AuthState.Anonymous && b is AuthState.Anonymous)
}
