/*
 * Asks the purchase controller for the current entitlement and passes the result to
 * the shared Compose state. Invoking it suspends until checkEntitlement
 * returns.
 */
package com.bravitro.engine.client.screens

import androidx.compose.runtime.MutableState
import com.bravitro.engine.client.billing.purchase.EntitlementState2
import com.bravitro.engine.client.billing.purchase.PurchaseController

internal class PurchaseStateLoader(
  private val controller: PurchaseController,
  private val state: MutableState<EntitlementState2>,
) {
  suspend operator fun invoke() {
    state.value = controller.checkEntitlement()
  }
}
