/*
 * A coroutine exception handler that logs uncaught failures through the controller's logger,
 * tagged as a failed dictation start.
 */
package com.bravitro.engine.client.voice

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

/**
 * The element is stored under the key it is given, so the coroutine runtime finds it only if that
 * key is CoroutineExceptionHandler.Key.
 */
internal class DictationErrorLogger(
    key: CoroutineExceptionHandler.Key,
    private val controller: DictationController
) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
    public override fun handleException(
        context: CoroutineContext,
        exception: Throwable
    ) {
        // simpleName is null for anonymous classes, so the message may end in "null".
        controller.logger.e(exception) {
            "[VOICE] dictation start failed cause=" + exception::class.simpleName
        }
    }
}
