package com.bravitro.engine.shared.subscription

/**
 * Single shared config for the coding product. The default and contingency ids match the starter
 * and pro entries of monthlyPlans, so renaming or dropping either plan means updating those ids
 * too.
 */
object CoderSubscriptionCatalog : PlanConfig(
    kind = "coding",
    productionNamespace = "sharpshooter-daemon",
    stagingNamespace = "sharpshooter-daemon-staging",
    allowanceSource = "coder_monthly_2026",
    allowanceEnv = "CODER_SUBSCRIPTION_ALLOWANCES_USD",
    stagingAccessEnv = "CODER_STAGING_LEGACY_ACCESS",
    freshSubjectsEnv = "SHARPSHOOTER_CODER_FRESH_QA_SUBJECTS",
    webPurchaseEnv = "CODER_WEB_PURCHASE_LINK",
    sandboxWebPurchaseEnv = "CODER_SANDBOX_WEB_PURCHASE_LINK",
    webSalesEnv = "CODER_WEB_SALES_ENABLED",
    monthlyPlans = listOf(
        plan("app_coder_starter_monthly_2026", "Starter", 20.0),
        plan("app_coder_plus_monthly_2026", "Plus", 50.0),
        plan("app_coder_pro_monthly_2026", "Pro", 100.0),
        plan("app_coder_max_monthly_2026", "Max", 200.0)
    ),
    topupReplacesProductIds = emptyList(),
    topupProductId = "app_coder_topup_10",
    topupPriceUsd = 10.0,
    defaultProductId = "app_coder_starter_monthly_2026",
    contingencyProductId = "app_coder_pro_monthly_2026",
    contingencyProductName = "App-Coder Pro",
)
