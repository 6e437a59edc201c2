/*
 * Presents a fixed StorePurchaseType as a PurchaseController whose withdrawal-consent state is
 * computed once, when the object is built, and is not updated anywhere in this class.
 */
package com.bravitro.engine.client.render

import com.bravitro.engine.client.billing.purchase.PurchaseController
import com.bravitro.engine.client.billing.purchase.PurchaseStore
import com.bravitro.engine.client.billing.purchase.StorePurchaseType
import com.bravitro.engine.client.billing.purchase.WithdrawalConsent
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * Only content and state are overridden here; every other PurchaseController member is delegated
 * to InertPurchaseController.
 */
class PurchaseFlowModel(
    override val content: StorePurchaseType,
    appName: String,
) : PurchaseController by InertPurchaseController {
    /**
     * The value is a consent for appName with given = true only when the content's store is
     * WEB_CHECKOUT. For any other store the flow holds null.
     */
    override val state: StateFlow<WithdrawalConsent?> = MutableStateFlow(
        this.content.takeIf { it.store == PurchaseStore.WEB_CHECKOUT }
            ?.let { WithdrawalConsent(appName, given = true) },
    )
}
