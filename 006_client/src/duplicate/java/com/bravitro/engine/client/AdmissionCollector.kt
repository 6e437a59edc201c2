/*
 * Watches the web session state and runs the auth resume work once for each change of account,
 * using shared admission state. States go through AccountStateFlow and are deduplicated, so
 * repeated emissions of the same sign-in or anonymous state do not restart the work. Each state
 * that gets through is handed to a newly built AuthResumeFlow. The mutex, refs, state flows and
 * channel are passed by reference, so every run reads and writes the same objects that the caller
 * holds.
 */
package com.bravitro.engine.client

import co.touchlab.kermit.Logger
import com.bravitro.engine.client.auth.AuthState
import com.bravitro.engine.client.auth.AuthManager
import com.bravitro.engine.client.billing.BillingManager
import com.bravitro.engine.client.billing.EntitlementCache
import com.bravitro.engine.client.net.AccountStateStore
import com.bravitro.engine.shared.subscription.EntitlementState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.sync.Mutex
import kotlin.jvm.internal.Ref

internal class AdmissionCollector(
    private val auth: AuthManager,
    private val logger: Logger,
    private val accountId: Ref.ObjectRef<String>,
    private val speechUserId: Ref.ObjectRef<String>,
    private val admissionMutex: Mutex,
    private val entitlementVersionFlow: MutableStateFlow<Boolean>,
    private val billingEntitlementCache: EntitlementCache,
    private val appliedEntitlement: MutableStateFlow<Pair<String, EntitlementState>?>,
    private val speechTokenClient: AccountStateStore,
    private val billingManager: BillingManager,
    private val entitlementVersion: Long,
    private val admittedEntitlement: EntitlementState,
    private val localConnection: MutableStateFlow<Boolean>,
    private val purchaseEpoch: Ref.LongRef,
    private val admissionActor: Channel<Unit>
) {
    suspend fun runAdmission(scope: CoroutineScope) {
        // Signed-in states are the same when their tokens match; anonymous states are always the same.
        val accountApplications = AccountStateFlow(auth.webSessionState)
            .distinctUntilChanged { previous: AuthState, current: AuthState ->
                when {
                    // A token refresh that yields a new jwt counts as a change, and so does any
                    // move between signed-in, anonymous and other states.
                    previous is AuthState.SignedIn && current is AuthState.SignedIn -> previous.jwt == current.jwt
                    previous is AuthState.Anonymous && current is AuthState.Anonymous -> true
                    else -> false
                }
            }
        // collectLatest cancels the handler still running for the previous state when a new
        // distinct state arrives, so only the newest account is resumed.
        accountApplications.collectLatest {
            // A new AuthResumeFlow is built for each state, so no instance carries over from a
            // cancelled run.
            AuthResumeFlow(
                logger,
                accountId,
                speechUserId,
                admissionMutex,
                entitlementVersionFlow,
                auth,
                billingEntitlementCache,
                appliedEntitlement,
                speechTokenClient,
                billingManager,
                entitlementVersion,
                admittedEntitlement,
                localConnection,
                purchaseEpoch,
                admissionActor
            ).invoke(it)
        }
    }
}
