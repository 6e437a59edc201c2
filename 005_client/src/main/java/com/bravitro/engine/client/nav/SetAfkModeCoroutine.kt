/*
 * Suspending coroutine body that sets away mode on the account store.
 */
package com.bravitro.engine.client.nav

import co.touchlab.kermit.Logger
import com.bravitro.engine.client.net.AccountStateStore
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope

internal class SetAfkModeCoroutine(
    private val accountStore: AccountStateStore,
    private val away: Boolean
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            accountStore.setAwayMode(away)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Logger.withTag("Home").w("afk.setMode failed: ${e.message}")
        }
    }
}
