/*
 * Syncs the held MutableState with the controller: it awaits checkEntitlement, then stores the
 * returned entitlement in it.
 */
package com.bravitro.engine.client.screens

import androidx.compose.runtime.MutableState
import com.bravitro.engine.client.billing.purchase.EntitlementState2
import com.bravitro.engine.client.billing.purchase.PurchaseController

internal class PurchaseStateSyncer(
  private val controller: PurchaseController,
  private val state: MutableState<EntitlementState2>,
) {
  suspend operator fun invoke() {
    state.value = controller.checkEntitlement()
  }
}
