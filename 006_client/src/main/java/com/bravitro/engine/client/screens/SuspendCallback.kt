package com.bravitro.engine.client.screens

import kotlinx.coroutines.CoroutineScope

// Coroutine body that hands the command to the host from within a scope.
private class SuspendCallback(
  private val host: WorkflowController,
  private val command: String,
) : suspend (CoroutineScope) -> Unit {
  /**
   * The command is fixed at construction, so every invocation sends the same string.
   */
  override suspend fun invoke(scope: CoroutineScope) {
    host.handleCommand(command)
  }
}
