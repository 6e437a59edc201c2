package com.bravitro.engine.client.screens

/**
 * Bound to one host; a null name and null result pass through.
 */
class AttachedPictureBytesRef(
    private val host: WorkflowController,
) {
    /** Forwards attached-image byte loading to [WorkflowController.attachedPictureBytes]. */
    suspend operator fun invoke(name: String?): ByteArray? = host.attachedPictureBytes(name)
}
