/*
 * Waits for the account state store to become ready and logs any ordinary failure as a warning
 * instead of passing it on, so the caller keeps going.
 */
package com.bravitro.engine.client.nav

import co.touchlab.kermit.Logger
import com.bravitro.engine.client.net.AccountStateStore
import kotlinx.coroutines.CoroutineScope
import java.util.concurrent.CancellationException

class AfkStatusLoader(private val store: AccountStateStore) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            store.awaitReady()
        } catch (ce: CancellationException) {
            // Cancellation is rethrown before the general catch, so a cancelled scope stops rather
            // than being logged as a failed load.
            throw ce
        } catch (e: Exception) {
            Logger.withTag("Home").w("afk.status load failed (non-fatal): ${e.message}")
        }
    }
}
