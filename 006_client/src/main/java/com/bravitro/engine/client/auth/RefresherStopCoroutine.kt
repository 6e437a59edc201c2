package com.bravitro.engine.client.auth

import kotlinx.coroutines.CoroutineScope

/**
 * Runs [WebSessionClient.reconcileAccount] inside a scoped coroutine lambda.
 */
internal class RefresherStopCoroutine(
    private val client: WebSessionClient,
) {
    /**
     * Reconciles the web client's account and suspends until reconciliation finishes.
     */
    suspend fun runWith(scope: CoroutineScope) {
        client.reconcileAccount()
    }
}
