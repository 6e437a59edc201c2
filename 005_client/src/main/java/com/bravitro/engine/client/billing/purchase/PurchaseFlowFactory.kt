package com.bravitro.engine.client.billing.purchase

import com.bravitro.engine.api.client.ClientFlavorSpec
import com.bravitro.engine.client.strings.StringResolver
import com.bravitro.engine.shared.subscription.LifetimePlan
import com.bravitro.engine.shared.subscription.SubscriptionFlavorRegistry
import com.russhwolf.settings.Settings
import kotlinx.coroutines.CoroutineScope

/**
 * Creates [PaywallViewModel] instances that share one billing backend, store bridge,
 * catalog source and set of [TopUpHolds] backed by the optional [Settings].
 */
public class PurchaseFlowFactory(
    public val billing: PurchaseBackend,
    public val storeOffers: PurchaseGateway,
    private val catalog: CatalogSource,
    private val hasSubscription: Boolean,
    private val isPremium: Boolean,
    private val displayName: String,
    settings: Settings? = null,
) {
    /**
     * Built once per factory, so every flow from createFlow shares the same holds and, when
     * settings is non-null, the same persisted state.
     */
    private val topUpHolds = TopUpHolds(settings)

    /**
     * Each call gets a new flow bound to the caller's scope and resolver; the other constructor
     * values are shared.
     */
    public fun createFlow(
        scope: CoroutineScope,
        stringResolver: StringResolver,
    ): PaywallViewModel =
        PaywallViewModel(
            api = billing,
            storeOffers = storeOffers,
            catalog = catalog,
            scope = scope,
            stringResolver = stringResolver,
            hasSubscription = hasSubscription,
            isPremium = isPremium,
            displayName = displayName,
            topUpHolds = topUpHolds,
        )

    public companion object {
        /** Builds the store bridge for [flavor], then assembles a factory.
         *
         * When [ClientFlavorSpec.revenueCat]'s offering id maps to a known catalog entry,
         * the catalog is read from [api]. Otherwise the store bridge's offer is used.
         */
        public fun create(
            flavor: ClientFlavorSpec,
            api: PurchaseBackend,
            settings: Settings,
        ): PurchaseFlowFactory {
            // The gateway (PurchaseGatewaySelector: the store session on a Mac App Store install, else the
            // web checkout) is passed twice, as storeOffers and, for unknown offerings, as the catalog
            // source, so both views come from one bridge.
            val consentFactory = com.bravitro.engine.client.billing.purchase.create(flavor, api)
            val catalogEntry = SubscriptionFlavorRegistry.flavorForOffering(flavor.revenueCat.offeringId)
            // hasSubscription and isPremium both derive from catalogEntry: an unknown offering id
            // gives false for both, and isPremium is true only for the writer's catalog (LifetimePlan).
            return PurchaseFlowFactory(
                billing = api,
                storeOffers = consentFactory,
                // A known catalog entry reads the catalog from the backend; otherwise the store offer is used.
                catalog = if (catalogEntry != null) CatalogSource(api::fetchCatalog) else CatalogSource(consentFactory::loadCatalog),
                hasSubscription = catalogEntry != null,
                isPremium = catalogEntry?.let { it == LifetimePlan } == true,
                displayName = flavor.displayName,
                settings = settings,
            )
        }
    }
}
