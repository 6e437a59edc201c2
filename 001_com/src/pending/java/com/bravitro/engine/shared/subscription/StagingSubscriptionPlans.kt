package com.bravitro.engine.shared.subscription

/** Subscription plan configuration for the order66k staging app. */
object StagingSubscriptionPlans : PlanConfig(
    appSlug = "order66k",
    productName = "order66k",
    portalAppId = "order66k-staging",
    subscriptionGroupId = "order66k_monthly_2026",
    allowancesSetting = "ORDER66K_SUBSCRIPTION_ALLOWANCES_USD",
    testingFlag = "ORDER66K_STAGING_LEGACY_ACCESS",
    freshQaSetting = "SHARPSHOOTER_ORDER66K_FRESH_QA_SUBJECTS",
    webPurchaseLinkSetting = "ORDER66K_WEB_PURCHASE_LINK",
    sandboxWebPurchaseLinkSetting = "ORDER66K_SANDBOX_WEB_PURCHASE_LINK",
    webSalesEnabledSetting = "ORDER66K_WEB_SALES_ENABLED",
    plans = listOf(
        planOf("order66k_starter_monthly_2026", "Starter", 20.0),
        planOf("order66k_plus_monthly_2026", "Plus", 50.0),
        planOf("order66k_pro_monthly_2026", "Pro", 100.0),
        planOf("order66k_max_monthly_2026", "Max", 200.0),
    ),
    legacyPlans = emptyList(),
    topUpProductId = "order66k_topup_10",
    topUpPriceUsd = 10.0,
    defaultPlanKey = "order66k_starter_monthly_2026",
    defaultUpgradePlanKey = "order66k_pro_monthly_2026",
    defaultActivity = "Execution",
    legacyAliases = mapOf(
        "o66k_starter_monthly" to "order66k_starter_monthly_2026",
        "o66k_plus_monthly" to "order66k_plus_monthly_2026",
        "o66k_pro_monthly" to "order66k_pro_monthly_2026",
        "o66k_max_monthly" to "order66k_max_monthly_2026",
        "o66k_topup_10" to "order66k_topup_10",
    ),
)
