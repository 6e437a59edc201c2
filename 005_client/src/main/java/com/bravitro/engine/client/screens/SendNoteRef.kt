/*
 * Passes each note string it receives straight to controller.onSendNote.
 */
package com.bravitro.engine.client.screens

internal class SendNoteRef(private val controller: WorkflowController) : (String) -> Unit {
    override fun invoke(note: String) = controller.onSendNote(note)
}
