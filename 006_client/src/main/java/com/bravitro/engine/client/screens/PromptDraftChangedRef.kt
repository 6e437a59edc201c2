package com.bravitro.engine.client.screens

/**
 * Bound to one host; text, even blank, is forwarded unaltered.
 */
class PromptDraftChangedRef(
    private val host: WorkflowController,
) {
    /** Forwards prompt draft edits to [WorkflowController.onPromptDraftChanged]. */
    operator fun invoke(text: String) {
        host.onPromptDraftChanged(text)
    }
}
