/*
 * Suspending function object that refreshes the given all-files component when run as a coroutine.
 */
package com.bravitro.engine.client.nav

import com.bravitro.engine.client.screens.DefaultAllFilesComponent
import kotlinx.coroutines.CoroutineScope

internal class InvokeAyCoroutine(private val target: DefaultAllFilesComponent) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        target.refresh()
    }
}
