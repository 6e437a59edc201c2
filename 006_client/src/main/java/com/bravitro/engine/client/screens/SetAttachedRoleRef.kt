package com.bravitro.engine.client.screens

import com.bravitro.engine.api.image.PictureRole

/**
 * Bound to one host; a null role is forwarded as is.
 */
class SetAttachedRoleRef(
    private val host: WorkflowController,
) {
    /** Forwards a picture role assignment to [WorkflowController.setAttachedRole]. */
    operator fun invoke(name: String, role: PictureRole?) {
        host.setAttachedRole(name, role)
    }
}
