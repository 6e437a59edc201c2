/*
 * Checks PaywallViewModel, the factory create and RevenueCatStoreGateway through hand-built
 * backends. SwitchingBackend uses one token as both access token and account id, so changing it
 * mid-run makes the session stale. HoldingBridge answers the RevenueCat bridge calls with fixed
 * JSON and tracks which app user id the store is bound to. The tests watch PurchaseState after a
 * reload, check which store type create gives the PurchaseFlow, and walk a refused checkout, a
 * log-in, a held charge and a restore.
 */
package com.bravitro.engine.client.billing.purchase

import com.bravitro.engine.api.cost.BillingCatalogResponse
import com.bravitro.engine.api.cost.BillingCheckoutResponse
import com.bravitro.engine.api.cost.BillingPlan
import com.bravitro.engine.api.cost.BudgetStatusResponse
import com.bravitro.engine.api.cost.EntitlementRefreshResponse
import com.bravitro.engine.api.client.ClientFlavorSpec
import com.bravitro.engine.api.client.DaemonBinding
import com.bravitro.engine.client.platform.InstallSource
import com.bravitro.engine.client.platform.detect
import com.bravitro.engine.client.strings.DefaultStrings
import com.bravitro.engine.client.strings.UiString
import com.bravitro.engine.client.strings.UiText
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertIs
import kotlin.test.assertTrue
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
        /**
         * Stale whenever the expected id differs from the current token, so once it switches to
         * second, a result expected for first is stale.
         */
        override fun isSessionStale(expectedUserId: String?) = token != expectedUserId
        override fun signedInAccountId() = token
        override suspend fun awaitAccessToken(timeoutMs: Long) = token
        override suspend fun fetchCatalog() = BillingCatalogResponse()
        /**
         * Checkout and budget calls throw, so any path in these tests that reaches them fails.
         */
        override suspend fun startCheckout(productId: String, restore: Boolean): BillingCheckoutResponse = error("not sold here")
        override suspend fun fetchEntitlements() = EntitlementRefreshResponse(active = false, state = "none")
        override suspend fun fetchBudgetStatus(): BudgetStatusResponse = error("no usage here")
        override suspend fun onEntitlementRefreshed(refresh: EntitlementRefreshResponse, userId: String) = Unit
    }

    /**
     * Each view model gets hasSubscription true, isPremium false, a PurchaseFlow for this
     * machine's install-source store type with a formatter returning empty text, and the catalog
     * source the test passes.
     */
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
            // The catalog swaps the token to second before returning the plan, so the offer
            // arrives for an account that is no longer signed in.
            val switching = viewModel(backend, scope) { backend.token = "second"; BillingCatalogResponse(plans = listOf(plan)) }
            switching.reload()
            // Polls every 10 ms until pendingDeferred is null, which the test takes as the end of
            // the reload.
            withTimeout(10_000) { while (switching.pendingDeferred != null) delay(10) }
            assertEquals(PurchaseState.Loading(), switching.state.value, "the offer read for the old account is not shown")

            // A catalog that throws must end the run in Failed, with the generic step-failed text
            // and a RELOAD recovery.
            val throwing = viewModel(SwitchingBackend(), scope) { error("catalog down") }
            throwing.reload()
            val failed = withTimeout(10_000) { throwing.state.first { it is PurchaseState.Failed } } as PurchaseState.Failed
            assertEquals(DefaultStrings.resolve(UiText.PURCHASE_STEP_FAILED), failed.message)
            assertEquals(RecoveryAction.RELOAD, failed.problem.recovery)
        } finally {
            scope.cancel()
        }
    }

    @Test
    fun theWebCheckoutSellsUnlessAMacAppStoreInstallHasAStoreSession() {
        val spec = ClientFlavorSpec(id = "sold", displayName = "Sold", daemonBinding = DaemonBinding("https://fixture.invalid"))
        // The probe lambda throws if it is called, so the direct install must pick its store type
        // without probing.
        val direct = create(spec, SwitchingBackend(), InstallSource.DIRECT_DESKTOP) { error("no store probe off the Mac App Store") }
        assertEquals(StorePurchaseType.DESKTOP_APP, assertIs<PurchaseFlow>(direct).store)
        // No store bridge here: the Mac App Store install sells through the web checkout too.
        val unconfigured = create(spec, SwitchingBackend(), InstallSource.MAC_APP_STORE) { RevenueCatPurchases(null, "key") }
        assertEquals(StorePurchaseType.MAC_APP_STORE, assertIs<PurchaseFlow>(unconfigured).store)
    }

    /** The store library seam: the store is bound to [bound] until a log-in; a charge is held for approval, a restore finds another account's receipt. */
    private class HoldingBridge(var bound: String) : MacRevenueCatBridge {
        val charged = mutableListOf<String>()
        /**
         * A getter, so each reply names whoever is bound at that moment, including after
         * ssrc_log_in.
         */
        private val user get() = "{\"ok\":{\"appUserID\":\"$bound\"}}"
        /**
         * Ignores the app user id it is given and replies with the bound one, so configuring alone
         * never rebinds the store.
         */
        override fun ssrc_configure(apiKey: String, appUserId: String?, reply: MacRevenueCatBridge.Reply) = reply(user)
        override fun ssrc_app_user_id(reply: MacRevenueCatBridge.Reply) = reply(user)
        override fun ssrc_offerings(reply: MacRevenueCatBridge.Reply) = reply(
            "{\"ok\":{\"current\":\"main\",\"offerings\":[{\"identifier\":\"main\",\"packages\":[{\"identifier\":\"\$rc_annual\"," +
                "\"packageType\":\"ANNUAL\",\"product\":{\"id\":\"pro:annual\",\"priceString\":\"€99\",\"priceMicros\":99000000}}]}]}}",
        )
        override fun ssrc_products(idsJson: String, reply: MacRevenueCatBridge.Reply) = reply("{\"ok\":{}}")
        /**
         * Records the package id, then replies with an error whose message is ask to buy; the test
         * expects this to come back as Pending rather than as a failure.
         */
        override fun ssrc_purchase_package(offeringId: String, packageId: String, reply: MacRevenueCatBridge.Reply) {
            charged += packageId
            reply("{\"error\":{\"code\":20,\"message\":\"ask to buy\"}}")
        }
        /**
         * Throws, so buying by product id instead of by package would fail the test.
         */
        override fun ssrc_purchase_product(productId: String, reply: MacRevenueCatBridge.Reply) = error("not offered")
        /**
         * An error reply with code 7, which the test expects restore to report as OTHER_ACCOUNT.
         */
        override fun ssrc_restore(reply: MacRevenueCatBridge.Reply) = reply("{\"error\":{\"code\":7}}")
        override fun ssrc_customer_info(fetchCurrent: Int, reply: MacRevenueCatBridge.Reply) = reply("{\"ok\":{}}")
        override fun ssrc_log_in(appUserId: String, reply: MacRevenueCatBridge.Reply) { bound = appUserId; reply(user) }
        override fun ssrc_log_out(reply: MacRevenueCatBridge.Reply) = reply("{\"ok\":{}}")
    }

    /**
     * A gateway for MAC_APP_STORE_IAP whose purchases go through the given bridge; its backend's
     * signed-in account is first.
     */
    private fun storeGateway(bridge: HoldingBridge) = RevenueCatStoreGateway(
        ClientFlavorSpec(id = "sold", displayName = "Sold", daemonBinding = DaemonBinding("https://fixture.invalid")),
        SwitchingBackend(), RevenueCatPurchases(bridge, "key"), StorePurchaseType.MAC_APP_STORE_IAP,
    )

    @Test
    fun theStoreChargesOnlyTheSignedInAccountAndAHeldPaymentOrAnotherAccountsReceiptIsNoFailureOfTheStore() = runBlocking {
        val bridge = HoldingBridge(bound = "someone-else")
        val gateway = storeGateway(bridge)
        // The single annual package for pro:annual is expected to surface as plan productId pro,
        // marked recommended.
        val plan = gateway.loadCatalog().plans.single()
        assertEquals("pro", plan.productId)
        assertTrue(plan.recommended)
        // The store is bound to someone-else while the backend is signed in as first, so the
        // checkout is refused.
        val refused = gateway.startCheckout(plan, preferBrowser = false)
        assertEquals(DefaultStrings.format(UiString.PURCHASE_STORE_ACCOUNT_MISMATCH), assertIs<PurchaseStatus.Failed>(refused).message)
        assertTrue(bridge.charged.isEmpty(), "nothing is charged to a store bound to another account")

        // Log-in rebinds the bridge to first, matching the backend's account, so the next checkout
        // reaches the store.
        assertTrue(gateway.logIn("first"))
        assertEquals(PurchaseStatus.Pending, gateway.startCheckout(plan, preferBrowser = false))
        assertEquals(listOf("\$rc_annual"), bridge.charged)
        assertEquals(PurchaseIssue.OTHER_ACCOUNT, assertIs<ManageOutcome.Failed>(gateway.restore()).kind)
    }
}
