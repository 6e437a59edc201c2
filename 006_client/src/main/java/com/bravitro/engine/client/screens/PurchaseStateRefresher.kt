/*
 * Refreshes a Compose entitlement state by suspending on the controller's checkEntitlement and
 * storing the result in that state.
 */
package com.bravitro.engine.client.screens

import androidx.compose.runtime.MutableState
import com.bravitro.engine.client.billing.purchase.EntitlementState2
import com.bravitro.engine.client.billing.purchase.PurchaseController

internal class PurchaseStateRefresher(
  private val controller: PurchaseController,
  private val state: MutableState<EntitlementState2>,
) {
  suspend operator fun invoke() {
    // If checkEntitlement throws, the state is never written, so this call leaves the state
    // as it was.
    state.value = controller.checkEntitlement()
  }
}
