/*
 * Closes a given owner's snapshots in the state store when invoked, turning any failure into a
 * pending-retry flag and a warning.
 */
package com.bravitro.engine.client.net

import kotlinx.coroutines.CoroutineScope

internal class SnapshotPurgeAction(
    private val store: AccountStateStore,
    private val owner: String,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            store.stateStore.closeOwner(owner)
        } catch (e: Exception) {
            // Mark the purge as still pending so it can be retried.
            store.stateStore.purgeRetryPending.value = true
            // Only the exception's class name is logged.
            store.logger.w { "Snapshot purge requires retry: " + e::class.simpleName }
        }
    }
}
