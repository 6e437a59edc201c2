/*
 * A PurchaseController with fixed answers: every action method returns at once with no effect, and
 * each query reports the same constant value on every call.
 */
package com.bravitro.engine.client.render

import com.bravitro.engine.client.billing.purchase.PurchaseController
import com.bravitro.engine.client.billing.purchase.PurchaseChannel
import com.bravitro.engine.client.billing.purchase.PurchaseResult
import com.bravitro.engine.client.billing.purchase.WithdrawalConsent
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

object PurchaseStateStub : PurchaseController {
  override val channel: PurchaseChannel = PurchaseChannel.APP_STORE

  /**
   * The exposed type is read-only and no member here updates it, so collectors only ever observe
   * null.
   */
  override val purchaseState: StateFlow<WithdrawalConsent?> =
    MutableStateFlow<WithdrawalConsent?>(null)

  /**
   * Returns OPENED immediately on each call, with no suspension.
   */
  override suspend fun queryPurchase(): PurchaseResult = PurchaseResult.OPENED

  override fun consume(receipt: String): Unit = Unit

  override fun restore(): Unit = Unit

  override fun isPurchaseAllowed(): Boolean = true

  override fun beginPurchase(): Unit = Unit

  override fun setPending(pending: Boolean) = Unit

  override fun cancelPurchase(): Unit = Unit

  override fun finishPurchase(): Unit = Unit

  override fun clearPending(): Unit = Unit
}
