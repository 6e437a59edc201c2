/*
 * Holds a gate and, when run is called, suspends on its load signal.
 */
package com.bravitro.engine.client.screens

/** Suspends until [gate]'s load signal completes. */
internal class LoadSignalWaiter(private val gate: GenerationGate) {
    suspend fun run() {
        gate.loadSignal.await()
    }
}
