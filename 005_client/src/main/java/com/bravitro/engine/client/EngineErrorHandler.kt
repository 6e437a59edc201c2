package com.bravitro.engine.client

import co.touchlab.kermit.Logger
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineName

/**
 * Engine-wide uncaught-error safety net. Logs any uncaught engine-scope coroutine
 * exception, tagged with the coroutine's name, rather than letting it die silently.
 */
val engineExceptionHandler: CoroutineExceptionHandler =
    LoggingExceptionHandler()

/**
 * Registered under the CoroutineExceptionHandler key so it can be installed in a coroutine
 * context.
 */
private class LoggingExceptionHandler : AbstractCoroutineContextElement(CoroutineExceptionHandler),
    CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        // The logger is created per call, so every report carries the same tag.
        val logger = Logger.withTag("EngineUncaught")
        logger.e(exception) {
            // Coroutines without a CoroutineName are reported as "engine scope".
            val scope = context[CoroutineName]?.name ?: "engine scope"
            "uncaught in $scope: $exception"
        }
    }
}
