/*
 * Handles a server entitlement refresh for one account. It stores the reported speed limit,
 * requires server-confirmed access, then runs a PurchaseAdmission under a 30-second timeout. The
 * admission shares the lock, session, flows and store passed in here, so admissions using the same
 * Mutex run one at a time.
 */
package com.bravitro.engine.client

import com.bravitro.engine.api.cost.EntitlementRefreshResponse
import com.bravitro.engine.client.auth.AuthManager
import com.bravitro.engine.client.net.AccountStateStore
import com.bravitro.engine.shared.subscription.EntitlementState
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.withTimeoutOrNull
import kotlin.time.Duration.Companion.seconds

internal class EntitlementRefreshHandler(
    private val gate: AccountStateStore,
    private val admissionLock: Mutex,
    private val session: AuthManager,
    private val entitlementFlow: MutableStateFlow<Pair<String, EntitlementState>?>,
    private val pendingState: EntitlementState,
    private val admittedFlow: MutableStateFlow<Boolean>,
) {

    suspend fun handleRefresh(response: EntitlementRefreshResponse, accountId: String) {
        // Stored before the access check, so the value is kept even when the refresh is inactive
        // and the call throws.
        gate.storeEffortLevel(accountId, response.maxSpeed)
        check(response.active) { "Purchase has no server-confirmed access" }
        // withTimeoutOrNull yields null on timeout, and admit either returns true or throws. So
        // anything other than true fails here with IllegalStateException.
        check(withTimeoutOrNull(30.seconds) {
            PurchaseAdmission(
                admissionLock,
                session,
                accountId,
                gate,
                entitlementFlow,
                pendingState,
                admittedFlow,
            ).admit()
        } == true) { "Purchase admission timed out" }
    }
}
