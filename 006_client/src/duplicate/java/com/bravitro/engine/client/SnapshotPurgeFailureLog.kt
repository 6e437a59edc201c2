/*
 * Asks the account state store to purge an account's snapshot, and logs a warning instead of
 * letting an exception escape if that fails.
 */
package com.bravitro.engine.client

import co.touchlab.kermit.Logger
import com.bravitro.engine.client.net.AccountStateStore
import kotlinx.coroutines.CoroutineScope

class SnapshotPurgeFailureLog(private val speechTokenClient: AccountStateStore, private val accountId: String) {
    suspend fun runWith(scope: CoroutineScope) {
        try {
            speechTokenClient.purgeSnapshot(accountId)
        } catch (e: Exception) {
            // Only the exception's class name is logged, not its message.
            Logger.withTag("AuthResume").w("snapshot purge after a refused resume failed: ${e::class.simpleName}")
        }
    }
}
