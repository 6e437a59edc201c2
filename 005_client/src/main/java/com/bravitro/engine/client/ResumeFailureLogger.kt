/*
 * Purges one user's snapshot and turns any thrown Exception into a warning log, so the coroutine
 * finishes normally either way.
 */
package com.bravitro.engine.client

import co.touchlab.kermit.Logger
import com.bravitro.engine.client.net.AccountStateStore
import kotlinx.coroutines.CoroutineScope

/**
 * Purges the stored snapshot for [userId]; a failure is only logged.
 */
internal class ResumeFailureLogger(
    private val accountStore: AccountStateStore,
    private val userId: String,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        try {
            accountStore.purgeSnapshot(userId)
        } catch (e: Exception) {
            // The log holds only the exception's class name, not its message.
            Logger
                .withTag("AuthResume")
                .w { "snapshot purge after a refused resume failed: " + e::class.simpleName }
        }
    }
}
