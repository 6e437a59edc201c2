/*
 * Wraps the controller's sign-in-again method as a plain no-argument function value.
 */
package com.bravitro.engine.client.screens

private class SignInAgainCallback(private val host: WorkflowController) : () -> Unit {
  override fun invoke() {
    host.signInAgain()
  }
}
