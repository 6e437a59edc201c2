package com.bravitro.engine.client.billing.purchase

/**
 * A store session reached through a store SDK: its offerings and products, purchases, restore,
 * the active entitlements and the account it is bound to. [RevenueCatPurchases] is the Mac App
 * Store one.
 */
internal interface StoreConfig {
    val isConfigured: Boolean

    suspend fun currentAppUserId(): String?

    suspend fun fetchOfferings(): RcOfferings

    suspend fun fetchProducts(productIds: List<String>): List<RcProduct>

    suspend fun purchasePackage(offering: RcOffering, rcPackage: RcPackage)

    suspend fun purchaseProduct(product: RcProduct)

    suspend fun restorePurchases()

    suspend fun fetchActiveEntitlements(freshData: Boolean): Set<String>

    suspend fun logIn(userId: String): PurchaseErrorCode?
}
