package com.bravitro.engine.client.hints

import co.touchlab.kermit.Logger
import com.bravitro.engine.api.localmodel.LocalHint
import com.bravitro.engine.client.platform.LocalModelState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.withTimeoutOrNull
import kotlin.time.TimeSource

/**
 * One in-flight hint, launched by [start] and read through [awaitHint]. Holds just the [Deferred].
 *
 * The reader waits at most [STABILITY_FLAGS] ms counted from [markedAt]; a hint not in hand by then
 * is dropped and its reading cancelled.
 */
internal class PendingHint private constructor(
    private val reading: Deferred<LocalHint?>,
) {
    private val markedAt = TimeSource.Monotonic.markNow()

    /**
     * Returns the hint if it is in hand: block at most the budget remaining from [markedAt], or,
     * once the budget is spent, accept only a reading already finished. Drop it otherwise and
     * cancel so a late reading cannot commit.
     */
    suspend fun awaitHint(): LocalHint? {
        // Budget counts from construction, not from this call, so a late caller gets less wait;
        // e.g. called 120 ms after start leaves 180 ms.
        val remaining = STABILITY_FLAGS - markedAt.elapsedNow().inWholeMilliseconds
        val hint = when {
            // withTimeoutOrNull returns null on timeout, so a slow reading and a reading that
            // produced no hint look the same here.
            remaining > 0 -> withTimeoutOrNull(remaining) { reading.await() }
            else -> reading.takeIf { it.isCompleted }?.await()
        }
        if (hint == null && !reading.isCompleted) Logger.withTag("LocalModel").i {
            "hint dropped: not in hand ${STABILITY_FLAGS} ms after Send"
        }
        // Cancelling after a finished reading does nothing, so this runs on every path to stop a
        // timed-out reading from completing later.
        reading.cancel()
        return hint
    }

    /** Cancels the pending reading. */
    fun cancel() {
        reading.cancel()
    }

    companion object {
        /**
         * How long the hint reader will wait for a hint after creation before dropping it, in ms.
         */
        private const val STABILITY_FLAGS = 300L

        /**
         * Starts the hint reader for [text] on [scope].
         *
         * Returns null when [LocalModelState.resolveModel] is null or [text] is blank, without
         * launching a reader.
         */
        fun start(scope: CoroutineScope, text: String): PendingHint? {
            // The model check runs before the blank check, so a missing model returns null even
            // for non-blank text.
            val model = LocalModelState.resolveModel() ?: return null
            if (text.isBlank()) return null
            // Any failure while generating yields no hint.
            return PendingHint(scope.async {
                // runCatching also catches cancellation, so a cancelled reading resolves to null
                // instead of throwing.
                runCatching { TitleGenerator.generateTitle(text, model) }.getOrNull()
            })
        }
    }
}
