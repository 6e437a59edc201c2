/*
 * Lifecycle callback that runs EngineNavigation.checkEntitlement each time the component resumes.
 * Every mutable holder (mutex, state flows, atomic references) comes in through the constructor,
 * so callbacks built with the same holders share one mutex, one last-check timestamp and one
 * loading flag. The session refresh is requested synchronously, and then the check is launched on
 * the given scope.
 */
package com.bravitro.engine.client

import co.touchlab.kermit.Logger
import com.arkivanov.essenty.lifecycle.Lifecycle
import com.bravitro.engine.client.auth.AuthManager
import com.bravitro.engine.client.billing.EntitlementValidity
import com.bravitro.engine.client.net.AccountStateStore
import com.bravitro.engine.shared.subscription.EntitlementState
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.sync.Mutex

/**
 * On resume, refreshes an expiring session and re-syncs the entitlement state.
 */
class EntitlementSyncCallbacks internal constructor(
    private val auth: AuthManager,
    private val scope: CoroutineScope,
    private val mutex: Mutex,
    private val entitlementFlow: MutableStateFlow<Pair<String, EntitlementState>?>,
    private val lastSyncAt: AtomicReference<Long?>,
    private val client: AccountStateStore,
    private val state: EntitlementState,
    private val validity: EntitlementValidity,
    private val lastAccountId: AtomicReference<String?>,
    private val isSyncing: MutableStateFlow<Boolean>,
    private val logger: Logger,
) : Lifecycle.Callbacks {
    override fun onResume() {
        // This is called before the launch, so any session refresh is started before the
        // entitlement check coroutine is created.
        auth.refreshIfExpiringSoon()
        // The launch returns at once, so onResume does not wait for the check, and a failure
        // inside it surfaces through the scope's exception handling.
        scope.launch {
            // The field names differ from the parameter names: lastSyncAt feeds
            // lastEntitlementCheckMs, lastAccountId feeds loadingForUserId, and isSyncing feeds
            // entitlementLoading.
            EngineNavigation.checkEntitlement(
                entitlementCheckMutex = mutex,
                authManager = auth,
                serverEntitlement = entitlementFlow,
                lastEntitlementCheckMs = lastSyncAt,
                stateStore = client,
                activeEscapedEntitlement = state,
                entitlementValidity = validity,
                loadingForUserId = lastAccountId,
                entitlementLoading = isSyncing,
                startupLog = logger,
            )
        }
    }
}
