/*
 * Background step that waits for the speech client to become ready. It treats any ordinary
 * exception as non-fatal and leaves only a warning in the Home log.
 */
package com.bravitro.engine.client.nav

import co.touchlab.kermit.Logger
import com.bravitro.engine.client.net.SpeechTokenClient
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope

/** Loads the AFK status through the [client]; a failure is only logged. */
internal class AfkStatusLoader(private val client: SpeechTokenClient) : suspend (CoroutineScope) -> Unit {
    // Cancellation is rethrown so the coroutine can still be cancelled.
    suspend fun runSuspend(scope: CoroutineScope) {
        try {
            client.awaitReady()
        } catch (c: CancellationException) {
            throw c
        } catch (e: Exception) {
            // Only the exception message is logged, so the stack trace is not kept.
            Logger.withTag("Home").w("afk.status load failed (non-fatal): ${e.message}")
        }
    }

    override suspend fun invoke(p1: CoroutineScope) = runSuspend(p1)
}
