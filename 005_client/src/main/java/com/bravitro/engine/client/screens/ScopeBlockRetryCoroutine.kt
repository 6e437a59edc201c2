/*
 * Wraps a suspend block as a suspend function of CoroutineScope; the scope goes unused.
 */
package com.bravitro.engine.client.screens

import kotlinx.coroutines.CoroutineScope

internal class ScopeBlockRetryCoroutine(
    private val block: suspend () -> Unit
) : suspend (CoroutineScope) -> Unit { override suspend fun invoke(scope: CoroutineScope) { block() } }
