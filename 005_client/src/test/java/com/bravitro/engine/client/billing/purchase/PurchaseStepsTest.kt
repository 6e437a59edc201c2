package com.bravitro.engine.client.billing.purchase

import com.bravitro.engine.api.cost.BillingCatalogResponse
import com.bravitro.engine.api.cost.BillingCheckoutResponse
import com.bravitro.engine.api.cost.BillingPlan
import com.bravitro.engine.api.cost.BudgetStatusResponse
import com.bravitro.engine.api.cost.EntitlementRefreshResponse
import com.bravitro.engine.client.platform.detect
import com.bravitro.engine.client.strings.DefaultStrings
import com.bravitro.engine.client.strings.UiText
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout

/** The rules the purchase runs rest on: a result under another signed-in owner is dropped; a step that throws fails the run. */
class PurchaseStepsTest {
    /** A signed-in account whose session is replaced while the catalog is read. */
    private class SwitchingBackend : PurchaseBackend {
        @Volatile var token: String? = "first"
        override fun getAccessToken() = token
        override fun isSessionStale(expectedUserId: String?) = token != expectedUserId
        override suspend fun awaitAccessToken(timeoutMs: Long) = token
        override suspend fun fetchCatalog() = BillingCatalogResponse()
        override suspend fun startCheckout(productId: String, restore: Boolean): BillingCheckoutResponse = error("not sold here")
        override suspend fun fetchEntitlements() = EntitlementRefreshResponse(active = false, state = "none")
        override suspend fun fetchBudgetStatus(): BudgetStatusResponse = error("no usage here")
        override suspend fun onEntitlementRefreshed(refresh: EntitlementRefreshResponse, userId: String) = Unit
    }

    private fun viewModel(backend: PurchaseBackend, scope: CoroutineScope, catalog: CatalogSource) = PaywallViewModel(
        backend, PurchaseFlow(backend, StorePurchaseType.fromStore(detect()), "Test") { _, _ -> "" }, catalog, scope, DefaultStrings,
        hasSubscription = true, isPremium = false, displayName = "Test", topUpHolds = TopUpHolds(),
    )

    @Test
    fun anOfferLoadedAfterTheAccountChangedIsDroppedAndAThrownStepFailsTheRun() = runBlocking {
        val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
        try {
            val backend = SwitchingBackend()
            val plan = BillingPlan("p", "p", name = "P", amountMicros = 1, currency = "EUR", period = "P1M", credits = 1)
            val switching = viewModel(backend, scope) { backend.token = "second"; BillingCatalogResponse(plans = listOf(plan)) }
            switching.reload()
            withTimeout(10_000) { while (switching.pendingDeferred != null) delay(10) }
            assertEquals(PurchaseState.Loading(), switching.state.value, "the offer read for the old account is not shown")

            val throwing = viewModel(SwitchingBackend(), scope) { error("catalog down") }
            throwing.reload()
            val failed = withTimeout(10_000) { throwing.state.first { it is PurchaseState.Failed } } as PurchaseState.Failed
            assertEquals(DefaultStrings.resolve(UiText.PURCHASE_STEP_FAILED), failed.message)
            assertEquals(RecoveryAction.RELOAD, failed.problem.recovery)
        } finally {
            scope.cancel()
        }
    }
}
