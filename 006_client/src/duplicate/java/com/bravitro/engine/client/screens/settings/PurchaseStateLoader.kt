/*
 * Fetches entitlement state from the paywall view model that the settings view model supplies,
 * then stores it in state owned by the caller.
 */
package com.bravitro.engine.client.screens.settings

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import com.bravitro.engine.client.billing.purchase.EntitlementState2

@Composable
private fun PurchaseStateLoader(
    viewModel: SettingsViewModel,
    entitlementState: MutableState<EntitlementState2>
) {
    // With a Unit key, this runs once each time it enters composition and does not rerun on
    // recomposition.
    LaunchedEffect(Unit) {
        val vm = viewModel.paywallViewModel()

        entitlementState.value = vm.loadEntitlementState()
    }
}
