/*
 * Builds a coroutine block that asks the factory for store offers and stores their loaded purchase
 * result in the given Compose state.
 */
package com.bravitro.engine.client.screens

import androidx.compose.runtime.MutableState
import com.bravitro.engine.client.billing.purchase.PurchaseFlowFactory
import com.bravitro.engine.client.billing.purchase.PurchaseResult
import kotlinx.coroutines.CoroutineScope

/**
 * Nothing runs until the block is launched; if either call throws, the state keeps its old value.
 */
internal fun PurchaseStateLoader(
  factory: PurchaseFlowFactory,
  state: MutableState<PurchaseResult>
): suspend CoroutineScope.() -> Unit = {
  val offers = factory.getStoreOffers()
  state.value = offers.loadPurchaseResult()
}
