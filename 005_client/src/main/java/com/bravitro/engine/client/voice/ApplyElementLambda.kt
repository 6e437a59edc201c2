/*
 * Reports the token currently held in a shared atomic reference to the callback's warning hook.
 */
package com.bravitro.engine.client.voice

import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope

/** Passes the referenced token's value to the callback's `onWarning`. */
internal class ApplyElementLambda(
    private val callback: RecognitionCallback,
    private val ref: AtomicReference<ConversationController.Token?>,
) : suspend (CoroutineScope) -> Unit {
override suspend    operator fun invoke(scope: CoroutineScope) {
        // The reference is read at call time; a null value throws here, before the hook runs.
        callback.onWarning(ref.get()!!.token)
    }

}
