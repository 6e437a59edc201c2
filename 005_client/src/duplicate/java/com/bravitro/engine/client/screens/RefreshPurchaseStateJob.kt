/*
 * Fetches the purchase result from PurchaseActions and writes it, which may be null, into a
 * Compose MutableState through setSelectedPlan, as a suspend job that takes a coroutine scope.
 */
package com.bravitro.engine.client.screens

import androidx.compose.runtime.MutableState
import com.bravitro.engine.client.billing.purchase.PurchaseActions
import com.bravitro.engine.client.billing.purchase.PurchaseResult
import kotlinx.coroutines.CoroutineScope

internal class RefreshPurchaseStateJob(
    private val actions: PurchaseActions,
    private val stateHolder: MutableState<PurchaseResult?>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // The state is set only once fetchResult returns, so an exception leaves the holder's
        // earlier value unchanged.
        val result: PurchaseResult? = actions.fetchResult()
        stateHolder.setSelectedPlan(result)
    }
}
