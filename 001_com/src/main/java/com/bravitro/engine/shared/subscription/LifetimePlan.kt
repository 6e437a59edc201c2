package com.bravitro.engine.shared.subscription

/**
 * The `kvinta` (App Writer) flavor configuration.
 */
object LifetimePlan : PlanConfig(
    flavorId = "kvinta",
    prodService = "app-writer",
    stagingService = "app-writer-staging",
    offeringId = "writer_monthly_2026",
    allowancesEnv = "KVINTA_SUBSCRIPTION_ALLOWANCES_USD",
    stagingCompatibilityEnv = "KVINTA_STAGING_LEGACY_ACCESS",
    freshQaSubjectsEnv = "SHARPSHOOTER_WRITER_FRESH_QA_SUBJECTS",
    webLinkEnv = "KVINTA_WEB_PURCHASE_LINK",
    sandboxWebLinkEnv = "KVINTA_SANDBOX_WEB_PURCHASE_LINK",
    webSalesEnabledEnv = "KVINTA_WEB_SALES_ENABLED",
    plans = listOf(
        PlanConfig.createPlate("app_writer_starter_monthly_2026", "Starter", 20.00),
        PlanConfig.createPlate("app_writer_plus_monthly_2026", "Plus", 50.00),
        PlanConfig.createPlate("app_writer_pro_monthly_2026", "Pro", 100.00),
        PlanConfig.createPlate("app_writer_max_monthly_2026", "Max", 200.00),
    ),
    legacyPlans = emptyList(),
    topUpProductId = "app_writer_topup_10",
    topUpPriceUsd = 10.00,
    recommendedProductId = "app_writer_starter_monthly_2026",
    promotionalAllowanceProductId = "app_writer_pro_monthly_2026",
    entitlementKey = "App Writer Pro",
    // Older store ids mapped to the current tiers and top-up.
    storeAliases = mapOf(
        "kvinta_starter_monthly" to "app_writer_starter_monthly_2026",
        "kvinta_plus_monthly" to "app_writer_plus_monthly_2026",
        "kvinta_pro_monthly" to "app_writer_pro_monthly_2026",
        "kvinta_max_monthly" to "app_writer_max_monthly_2026",
        "kvinta_topup_10" to "app_writer_topup_10",
    ),
)
