package com.bravitro.engine.shared.subscription

/** Subscription plan configuration for the order66k staging app. */
object StagingSubscriptionPlans : PlanConfig(
    flavorId = "order66k",
    prodService = "order66k",
    stagingService = "order66k-staging",
    offeringId = "order66k_monthly_2026",
    allowancesEnv = "ORDER66K_SUBSCRIPTION_ALLOWANCES_USD",
    stagingCompatibilityEnv = "ORDER66K_STAGING_LEGACY_ACCESS",
    freshQaSubjectsEnv = "SHARPSHOOTER_ORDER66K_FRESH_QA_SUBJECTS",
    webLinkEnv = "ORDER66K_WEB_PURCHASE_LINK",
    sandboxWebLinkEnv = "ORDER66K_SANDBOX_WEB_PURCHASE_LINK",
    webSalesEnabledEnv = "ORDER66K_WEB_SALES_ENABLED",
    plans = listOf(
        PlanConfig.createPlate("order66k_starter_monthly_2026", "Starter", 20.0),
        PlanConfig.createPlate("order66k_plus_monthly_2026", "Plus", 50.0),
        PlanConfig.createPlate("order66k_pro_monthly_2026", "Pro", 100.0),
        PlanConfig.createPlate("order66k_max_monthly_2026", "Max", 200.0),
    ),
    legacyPlans = emptyList(),
    topUpProductId = "order66k_topup_10",
    topUpPriceUsd = 10.0,
    recommendedProductId = "order66k_starter_monthly_2026",
    promotionalAllowanceProductId = "order66k_pro_monthly_2026",
    entitlementKey = "Execution",
    storeAliases = mapOf(
        "o66k_starter_monthly" to "order66k_starter_monthly_2026",
        "o66k_plus_monthly" to "order66k_plus_monthly_2026",
        "o66k_pro_monthly" to "order66k_pro_monthly_2026",
        "o66k_max_monthly" to "order66k_max_monthly_2026",
        "o66k_topup_10" to "order66k_topup_10",
    ),
)
