package com.bravitro.engine.client

import co.touchlab.kermit.Logger
import com.bravitro.engine.api.cost.EntitlementRefreshResponse
import com.bravitro.engine.client.auth.AuthManager
import com.bravitro.engine.client.auth.AuthState
import com.bravitro.engine.client.billing.EntitlementValidity
import com.bravitro.engine.client.billing.purchase.PurchaseCoordinator
import com.bravitro.engine.client.net.AccountStateStore
import com.bravitro.engine.shared.subscription.EntitlementState
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.sync.Mutex

/** Asks the server for the entitlement and falls back to the local status check when that fails. */
internal class EntitlementStatusCheck(
    private val authManager: AuthManager,
    private val billingApiClient: PurchaseCoordinator,
    private val refreshMutex: Mutex,
    private val entitlementFlow: MutableStateFlow<Pair<String, EntitlementState>?>,
    private val refreshedAt: AtomicReference<Long?>,
    private val accountStateStore: AccountStateStore,
    private val entitlement: EntitlementState,
    private val entitlementValidity: EntitlementValidity,
    private val tokenRef: AtomicReference<String?>,
    private val onlineFlow: MutableStateFlow<Boolean>,
    private val logger: Logger,
) {
    /**
     * Resolves whether the entitlement counts as active, asking the server first and
     * falling back to the local status check only when the request throws.
     */
    suspend operator fun invoke(): Boolean {
        val uid = (authManager.authState.value as? AuthState.SignedIn)?.jwt
        val serverResponse: EntitlementRefreshResponse? = try {
            billingApiClient.fetchEntitlements()
        } catch (e: Exception) {
            // Cancellation must propagate instead of being treated as a failed refresh, or
            // a cancelled caller would go on into the fallback check.
            if (e is CancellationException) throw e
            Logger.withTag("ServerEntitlement").w { "entitlement.refresh failed, using entitlement.status: ${e.message}" }
            null
        }

        // A server answer always wins, even an inactive one; the fallback runs only when
        // no response was obtained.
        return if (serverResponse != null) {
            if (serverResponse.active) {
                // Without an authenticated user the refreshed entitlement is not recorded,
                // though the result is still true.
                if (uid != null) {
                    billingApiClient.onEntitlementRefreshed(serverResponse, uid)
                }
                true
            } else {
                // An inactive response yields the server's unknown flag, so an
                // undetermined state is reported as true rather than false.
                serverResponse.unknown
            }
        } else {
            // Fallback path; the shared mutex, flows and refs are passed through so this
            // check updates the same state the caller holds.
            EngineNavigation.checkEntitlement(
                refreshMutex,
                authManager,
                entitlementFlow,
                refreshedAt,
                accountStateStore,
                entitlement,
                entitlementValidity,
                tokenRef,
                onlineFlow,
                logger,
            )
        }
    }
}
