/*
 * Forwards a queue id string, unchanged, to the controller's stop-queued-behind method.
 */
package com.bravitro.engine.client.screens

private class StopQueuedBehindCallback(private val host: WorkflowController) : (String) -> Unit {
  override fun invoke(queueId: String) {
    host.stopQueuedBehind(queueId)
  }
}
