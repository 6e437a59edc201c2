/*
 * Runs the wrapped no-argument callback synchronously whenever the invoker is called.
 */
package com.bravitro.engine.client.net

import kotlinx.coroutines.CoroutineScope

internal class CallbackInvoker(private val callback: () -> Unit) {
    operator fun invoke(scope: CoroutineScope) {
        callback.invoke()
    }
}
