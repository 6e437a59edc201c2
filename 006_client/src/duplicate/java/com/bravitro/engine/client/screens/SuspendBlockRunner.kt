/*
 * Wraps a suspending block, and each run call invokes it once.
 */
package com.bravitro.engine.client.screens

private class SuspendBlockRunner(private val block: suspend () -> Unit) {
    suspend fun run() { block() }
}
