/*
 * Forwards a queue id string, unchanged, to the controller's open-queued-behind method.
 */
package com.bravitro.engine.client.screens

private class OpenQueuedBehindCallback(private val host: WorkflowController) : (String) -> Unit {
  override fun invoke(queueId: String) {
    host.openQueuedBehind(queueId)
  }
}
