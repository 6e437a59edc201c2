/*
 * Times the billing product refresh for the signed-in account; the monotonic mark is taken before
 * the refresh, so the figure covers only that call and is unaffected by wall-clock changes.
 */
package com.bravitro.engine.client

import co.touchlab.kermit.Logger
import com.bravitro.engine.client.auth.AuthState
import com.bravitro.engine.client.billing.PlatformBilling
import com.bravitro.engine.client.files.isDevelopmentBuild
import kotlinx.coroutines.CoroutineScope
import kotlin.time.TimeSource

/**
 * Refreshes the billing product and, on development builds, logs how long it took.
 */
internal class BillingTimingTask(
    private val billing: PlatformBilling,
    private val auth: AuthState,
    private val logger: Logger,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val mark = TimeSource.Monotonic.markNow()
        // Throws ClassCastException unless auth is AuthState.SignedIn, so this task may run only
        // after sign-in.
        val accountId = (auth as AuthState.SignedIn).userId
        billing.refreshProduct(accountId)
        if (isDevelopmentBuild()) {
            // Milliseconds are truncated, so an elapsed 0.9 ms logs as ms=0.
            logger.i { "stage=billing ms=${mark.elapsedNow().inWholeMilliseconds}" }
        }
    }
}
