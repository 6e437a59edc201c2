package com.bravitro.engine.client.screens

/**
 * Bound to one host; the name goes to detachFile unchanged.
 */
class DetachFileRef(
    private val host: WorkflowController,
) {
    /** Forwards a file removal to [WorkflowController.detachFile]. */
    operator fun invoke(name: String) {
        host.detachFile(name)
    }
}
