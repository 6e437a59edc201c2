/*
 * Keeps a suspend block and runs it directly in the calling coroutine.
 */
package com.bravitro.engine.client.screens

import kotlinx.coroutines.CoroutineScope

internal class LaunchCoroutine(private val block: suspend () -> Unit) {
    suspend fun runSuspend(scope: CoroutineScope) = block()
}
