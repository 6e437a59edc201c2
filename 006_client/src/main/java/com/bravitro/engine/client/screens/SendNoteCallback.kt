/*
 * Forwards a note string, unchanged, to the controller's send-note handler.
 */
package com.bravitro.engine.client.screens

private class SendNoteCallback(private val host: WorkflowController) : (String) -> Unit {
  override fun invoke(note: String) {
    host.onSendNote(note)
  }
}
