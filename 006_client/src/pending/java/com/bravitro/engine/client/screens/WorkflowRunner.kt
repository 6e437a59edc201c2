/*
 * Packs a fixed command, prompt, modifiers and flags into a ChatDraftSubmission and hands it to
 * the supplied block. The attached picture and role ids are read from the chat component when
 * invoke runs, not when the runner is built, so each call sends the attachments current at that
 * moment.
 */
package com.bravitro.engine.client.screens

import com.bravitro.engine.api.workflow.WorkflowModifiers

private class WorkflowRunner(
    private val block: suspend (ChatDraftSubmission) -> Unit,
    private val command: String,
    private val prompt: String,
    private val modifiers: WorkflowModifiers,
    private val intentConfirmed: Boolean,
    private val deepen: Boolean,
    private val chat: ChatSessionComponent,
) {
    suspend operator fun invoke() {
        block(
            ChatDraftSubmission(
                command = command,
                prompt = prompt,
                modifiers = modifiers,
                intentConfirmed = intentConfirmed,
                deepen = deepen,
                attachedPictureIds = chat.attachedPictures,
                attachedRoleIds = chat.mutableState.value.attachedRoles,
            ),
        )
    }
}
