/*
 * Lets code expecting a (String) -> Unit detach a named file through the held controller.
 */
package com.bravitro.engine.client.screens

/** Bound reference to [WorkflowController.detachFile]. */
internal class DetachFileReference(private val receiver: WorkflowController) : (String) -> Unit {
    override fun invoke(name: String) {
        receiver.detachFile(name)
    }
}
