package com.bravitro.engine.client.billing.purchase

import kotlinx.coroutines.flow.StateFlow

/**
 * The purchase flow as a contract for its screens.
 */
interface PurchaseActions {

    val stateFlow: StateFlow<PurchaseActionState>

    val navigation: PurchaseActionNavigation

    var isLoading: Boolean

    fun retry()

    fun startPurchase(productId: String)

    /**
     * The only suspending action. It returns a result, while the other actions return nothing.
     */
    suspend fun checkout(): PurchaseResult

    fun complete()

    fun close()

    fun openStore()

    fun restorePurchases()
}
