/*
 * Picks files under the controller's file limit band and hands any non-empty pick back to the
 * controller.
 */
package com.bravitro.engine.client.screens

internal class LoadFileBandsSuspendLambda(private val controller: ProjectController) : suspend () -> Unit {
    override suspend fun invoke() {
        val band = controller.fileLimitBand()
        val picked = AttachmentLimiter.pickFromSource(ImageSource.FILES, band)
        if (picked.isNotEmpty()) controller.onFilesPicked(picked)
    }
}
