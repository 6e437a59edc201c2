/*
 * Supplies the coding flavor's subscription setup to PlanConfig: production and staging service
 * names, offering and entitlement identifiers, and the environment variable names for allowances,
 * staging access, QA subjects, web purchase links and the web sales switch.
 */
package com.bravitro.engine.shared.subscription

/**
 * Four monthly plans run from 20 to 200 USD. Starter is recommended, Pro gets the promotional
 * allowance, and the legacy plan list is empty.
 */
object CoderSubscriptionCatalog : PlanConfig(
    flavorId = "coding",
    prodService = "sharpshooter-daemon",
    stagingService = "sharpshooter-daemon-staging",
    offeringId = "coder_monthly_2026",
    allowancesEnv = "CODER_SUBSCRIPTION_ALLOWANCES_USD",
    stagingCompatibilityEnv = "CODER_STAGING_LEGACY_ACCESS",
    freshQaSubjectsEnv = "SHARPSHOOTER_CODER_FRESH_QA_SUBJECTS",
    webLinkEnv = "CODER_WEB_PURCHASE_LINK",
    sandboxWebLinkEnv = "CODER_SANDBOX_WEB_PURCHASE_LINK",
    webSalesEnabledEnv = "CODER_WEB_SALES_ENABLED",
    plans = listOf(
        PlanConfig.createPlate("app_coder_starter_monthly_2026", "Starter", 20.0),
        PlanConfig.createPlate("app_coder_plus_monthly_2026", "Plus", 50.0),
        PlanConfig.createPlate("app_coder_pro_monthly_2026", "Pro", 100.0),
        PlanConfig.createPlate("app_coder_max_monthly_2026", "Max", 200.0)
    ),
    legacyPlans = emptyList(),
    topUpProductId = "app_coder_topup_10",
    topUpPriceUsd = 10.0,
    recommendedProductId = "app_coder_starter_monthly_2026",
    promotionalAllowanceProductId = "app_coder_pro_monthly_2026",
    entitlementKey = "App-Coder Pro",
)
