/*
 * Adapts a plain callback to a suspending block that takes a scope; the scope argument is ignored.
 */
package com.bravitro.engine.client.net

import kotlinx.coroutines.CoroutineScope

/** Runs the callback inside the coroutine scope it is launched in. */
internal class ResumeCallbackTask(
        private val callback: () -> Unit,
    ) : suspend (CoroutineScope) -> Unit {
        override suspend fun invoke(scope: CoroutineScope) {
            callback()
        }
    }
