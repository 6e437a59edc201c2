/*
 * Adapts a no-argument suspend block into a scope-taking suspend function, ignoring the scope.
 */
package com.bravitro.engine.client.screens

import kotlinx.coroutines.CoroutineScope

internal class ScopeBlockCoroutine(
    private val block: suspend () -> Unit
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) { block() }
}
