package com.bravitro.engine.client.screens

import kotlinx.coroutines.CompletableDeferred

/**
 * Gate tagged with the [generation] it was issued under, carrying a one-shot
 * [loadSignal] and a [done] flag.
 */
class GenerationGate(val generation: Int) {
    /**
     * Completes at most once; later completion attempts return false.
     */
    val loadSignal = CompletableDeferred<Unit>()
    var done = false
}
