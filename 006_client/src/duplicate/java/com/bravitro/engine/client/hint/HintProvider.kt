/*
 * Races an asynchronous local-model hint reading against a fixed 300 ms budget counted from
 * creation. start launches the reading in the caller's scope and wraps it. awaitHint waits only
 * the unspent budget and always cancels the reading afterwards. A caller who drops the hint calls
 * cancel instead.
 */
package com.bravitro.engine.client.hint

import co.touchlab.kermit.Logger
import com.bravitro.engine.api.localmodel.LocalHint
import com.bravitro.engine.client.platform.LocalModelRegistry
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.withTimeoutOrNull
import kotlin.time.TimeSource

/**
 * A hint reading started at the Send tap. Resolves with whatever hint is in hand
 * within [BUDGET_MS] and then cancels the reading. With no resolved local model,
 * [start] returns null.
 */
class HintProvider private constructor(
    private val reading: Deferred<LocalHint?>,
) {
    /**
     * Taken in the constructor, which start calls right after launching the reading, so the budget
     * is measured from that launch.
     */
    private val createdAt = TimeSource.Monotonic.markNow()

    /** Waits out whatever of [BUDGET_MS] is left, then cancels the reading. */
    suspend fun awaitHint(): LocalHint? {
        // For example, if called 120 ms after start, remaining is 180, so the reading gets at most
        // 180 ms more. At 350 ms, remaining is -50.
        val remaining = BUDGET_MS - createdAt.elapsedNow().inWholeMilliseconds
        // Past the budget, only an already finished reading is taken.
        val hint = when {
            remaining > 0 -> withTimeoutOrNull(remaining) { reading.await() }
            reading.isCompleted -> reading.await()
            else -> null
        }
        // Logs only when the reading was still running; a reading that finished with null logs
        // nothing.
        if (hint == null && !reading.isCompleted) {
            Logger.withTag("LocalModel").i { "hint dropped: not in hand ${BUDGET_MS} ms after Send" }
        }
        reading.cancel()
        return hint
    }

    /** Cancels the pending reading. */
    fun cancel() = reading.cancel()

    companion object {
        /** The bound for a late hint. */
        const val BUDGET_MS = 300L

        /**
         * Starts reading [utterance] with the resolved local model. Null when no local
         * model resolved or the utterance is blank.
         */
        fun start(scope: CoroutineScope, utterance: String): HintProvider? {
            val model = LocalModelRegistry.resolveModel() ?: return null
            if (utterance.isBlank()) return null
            return HintProvider(
                scope.async {
                    // A failed reading yields no hint rather than an error.
                    runCatching { Seed.fetch(utterance, model) }.getOrNull()
                },
            )
        }
    }
}
