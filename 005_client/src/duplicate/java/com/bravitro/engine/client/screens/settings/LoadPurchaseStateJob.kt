/*
 * Lets a PurchaseResult state be filled from a coroutine: invoke hands off to invokeInScope, which
 * reads the restore result from the view model's purchase flow.
 */
package com.bravitro.engine.client.screens.settings

import androidx.compose.runtime.MutableState

import com.bravitro.engine.client.billing.purchase.PurchaseResult

import kotlinx.coroutines.CoroutineScope

internal class LoadPurchaseStateJob(private val target: SettingsViewModel, private val state: MutableState<PurchaseResult>): suspend (CoroutineScope) -> Unit {
    suspend fun invokeInScope(scope: CoroutineScope) {
        // The result of confirmRestore is stored in state through setPurchaseState, so readers of
        // state see it.
        setPurchaseState(state, target.purchaseFlow.confirmRestore())
    }
    override suspend fun invoke(scope: CoroutineScope) = invokeInScope(scope)
}
