/*
 * Runs a stored suspend block as a suspend function that takes a scope, without using that scope.
 */
package com.bravitro.engine.client.screens

import kotlinx.coroutines.CoroutineScope

internal class SuspendWrapperLambda(private val block: suspend () -> Unit) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(coroutineScope: CoroutineScope) {
        block()
    }
}
