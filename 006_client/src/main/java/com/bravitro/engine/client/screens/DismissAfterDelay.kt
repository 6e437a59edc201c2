package com.bravitro.engine.client.screens

import androidx.compose.runtime.MutableState
import com.bravitro.engine.api.image.SeriesScene
import kotlinx.coroutines.delay

internal class DismissAfterDelay(
    private val pair: Pair<SeriesScene, Int>?,
    private val state: MutableState<Pair<SeriesScene, Int>?>,
) {
    /**
     * Does nothing when a pair is given; if the coroutine is cancelled during the delay, nothing
     * is cleared.
     */
    suspend fun runSuspend() {
        // Without a pair, the stored scene pair is cleared after eight seconds.
        if (pair == null) {
            delay(8_000)
            state.value = null
        }
    }
}
