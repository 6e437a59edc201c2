/*
 * Wraps EngineController.retry as a plain function value, forwarding the flag unchanged.
 */
package com.bravitro.engine.client

// Bound reference to EngineController.retry.
internal class RetryReference(private val controller: EngineController) : (Boolean) -> Unit {
    override fun invoke(p1: Boolean) = controller.retry(p1)
}
