package com.bravitro.engine.shared.subscription

abstract class PlanConfig(
    val flavorId: String,
    val prodService: String,
    val stagingService: String,
    val offeringId: String,
    val allowancesEnv: String,
    val stagingCompatibilityEnv: String,
    val freshQaSubjectsEnv: String,
    val webLinkEnv: String,
    val sandboxWebLinkEnv: String,
    val webSalesEnabledEnv: String,
    val plans: List<SubscriptionPlan>,

    /**
     * Catalogue entries no longer offered but still recognized when
     * resolving a product id a user holds.
     */
    val legacyPlans: List<SubscriptionPlan>,
    val topUpProductId: String,
    val topUpPriceUsd: Double,
    val recommendedProductId: String,
    val promotionalAllowanceProductId: String,
    val entitlementKey: String,

    /**
     * Store-side product ids that belong to this flavor but are not sold in
     * the current published catalogue, mapped to the current id they resolve
     * to on entitlement.
     */
    val storeAliases: Map<String, String> = emptyMap(),
) {
    /**
     * Every alias target must be a known plan (current or legacy) or the top-up.
     */
    init {
        // This runs after the constructor properties are set, so allPlans already sees plans and
        // legacyPlans. A bad alias makes the object's construction throw IllegalArgumentException.
        require(storeAliases.values.all { target -> target == topUpProductId || allPlans.any { it.id == target } }) {
            "Every store alias must name a catalog plan or the top-up"
        }
    }

    /** The live product id a held store id should grant, or itself if it is current or unknown. */
    fun resolveAlias(productId: String?): String? {
        if (productId == null) return null
        // Anything after the first colon is dropped before lookup, so "kvinta_pro_monthly:base"
        // becomes "kvinta_pro_monthly".
        val base = productId.substringBefore(':')
        // Only one lookup is done, so an alias target is returned as it is and never resolved
        // again.
        return storeAliases[base] ?: base
    }

    /** True when [productId] is this app's top-up, directly or via a retired store id. */
    fun isTopUp(productId: String?): Boolean = resolveAlias(productId) == topUpProductId

    /** Every subscription product this app still recognizes — current and retired. */
    val allPlans: List<SubscriptionPlan> get() = plans + legacyPlans

    /**
     * Finds the recommended plan from [plans], throwing if it is missing.
     */
    val recommendedPlan: SubscriptionPlan get() = plans.single { it.id == recommendedProductId }

    /** Currently the same as [recommendedPlan]. */
    val defaultPlan: SubscriptionPlan get() = recommendedPlan

    /**
     * Finds the promotional plan from [plans], throwing if it is missing.
     */
    val promotionalPlan: SubscriptionPlan get() = plans.single { it.id == promotionalAllowanceProductId }

    /**
     * The net share of [plate]'s monthly price after the store cut, the
     * processing fee and the fixed fee, rounded to whole cents.
     */
    fun netPriceFor(plate: SubscriptionPlan): Double =
        Math.rint(
            (plate.pricePerMonth * (1 - STORE_CUT_RATE) * NET_SHARE -
                plate.pricePerMonth * PROCESSING_FEE_RATE - FIXED_FEE) * CENTS_SCALE
        ) / CENTS_SCALE

    /**
     * The net received from one top-up purchase.
     */
    val topUpPrice: Double get() = netPriceFor(createPlate(topUpProductId, "Top-up", topUpPriceUsd))

    /**
     * Resolves a store product id to one of this flavor's plans, honouring
     * retired ids. Returns null for anything this app does not recognize.
     */
    fun findPlan(productId: String?): SubscriptionPlan? {
        val resolved = resolveAlias(productId) ?: return null
        return allPlans.find { it.id == resolved }
    }

    /** The advertised price for [productId], if this app recognizes it. */
    fun priceOf(productId: String?): Double? {
        // The top-up is checked first because its id is not in allPlans. The gross list price is
        // returned here, not the net.
        if (isTopUp(productId)) return topUpPriceUsd
        return findPlan(productId)?.pricePerMonth
    }

    fun matchesServiceId(serviceId: String?): Boolean =
        serviceId == prodService || serviceId == stagingService

    companion object {
        /**
         * Worked netPriceFor example at 20.00: 20 × 0.7 × 0.5 = 7.00, minus 0.20 and 1.00, gives
         * 5.80. The 10.00 top-up nets 2.40.
         */
        const val CENTS_SCALE = 100
        private const val STORE_CUT_RATE = 0.30
        private const val PROCESSING_FEE_RATE = 0.01
        private const val FIXED_FEE = 1.0
        const val NET_SHARE = 0.50

        /**
         * Math.rint rounds halves to even, so 12.5 cents becomes 12, not 13.
         */
        fun toCents(value: Double): Long = Math.rint(value * CENTS_SCALE).toLong()

        /**
         * Every plate is PRO tier in USD with no features, and that includes the top-up plate.
         */
        fun createPlate(id: String, name: String, price: Double) = SubscriptionPlan(
            id = id,
            name = name,
            tier = SubscriptionTier.PRO,
            features = emptyList(),
            pricePerMonth = price,
            currency = "USD",
        )
    }
}
