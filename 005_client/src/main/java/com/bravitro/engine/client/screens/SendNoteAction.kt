/*
 * Exposes the controller's onSendNote as a callback that takes the note string and passes it on
 * unchanged.
 */
package com.bravitro.engine.client.screens

internal class SendNoteAction(private val controller: WorkflowController) : (String) -> Unit {
    fun sendNote(note: String) {
        controller.onSendNote(note)
    }

    override fun invoke(note: String) {
        sendNote(note)
    }
}
