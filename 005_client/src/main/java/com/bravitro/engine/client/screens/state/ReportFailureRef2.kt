/*
 * Adapts a stored receiver into a callback that handles exceptions.
 */
package com.bravitro.engine.client.screens.state

/** Forwards the exception to [ScreenStateHolder.reportFailure]. */
internal class ReportFailureRef2(private val receiver: Any?) : (Exception) -> Unit {
    /**
     * The cast runs on every call and throws unless the receiver is a ScreenStateStore.
     */
    override fun invoke(exception: Exception) {
        (receiver as ScreenStateStore).reportFailure(exception)
    }
}
