package com.bravitro.engine.client.screens.state

import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex

/**
 * Holds a shared [Mutex] for callers to serialize their work with, and launches blocks in [scope],
 * reporting any non-cancellation failure to the given error callback.
 */
class MutexLauncher(private val scope: CoroutineScope) {
    /**
     * launchGuarded never locks this, so callers must take it themselves around work that must not
     * overlap.
     */
    val mutex = Mutex()

    fun launchGuarded(
        onError: (Exception) -> Unit,
        block: suspend () -> Unit,
    ) {
        // Undispatched: the block runs on the caller's frame up to its first suspension point.
        scope.launch(start = CoroutineStart.UNDISPATCHED) {
            try {
                block()
            } catch (e: CancellationException) {
                // Rethrown so cancellation ends the coroutine instead of reaching onError.
                throw e
            } catch (e: Exception) {
                onError(e)
            }
        }
    }
}
