/*
 * Wraps the controller's folder-binding-failure handler as a plain no-argument callback.
 */
package com.bravitro.engine.client.screens

internal class OnFolderBindingFailedReference(private val controller: ProjectController) : () -> Unit {
    override fun invoke() = controller.onFolderBindingFailed()
}
