/*
 * Wraps the controller's draft-change handler as a (String) -> Unit and forwards each new draft
 * text unchanged.
 */
package com.bravitro.engine.client.screens

/** Bound reference to [WorkflowController.onPromptDraftChanged]. */
internal class PromptDraftReference(private val receiver: WorkflowController) : (String) -> Unit {
    override fun invoke(text: String) {
        receiver.onPromptDraftChanged(text)
    }
}
