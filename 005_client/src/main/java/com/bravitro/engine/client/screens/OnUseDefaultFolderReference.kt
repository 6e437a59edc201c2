/*
 * Wraps the controller's use-default-folder handler as a plain no-argument callback.
 */
package com.bravitro.engine.client.screens

internal class OnUseDefaultFolderReference(private val controller: ProjectController) : () -> Unit {
    override fun invoke() = controller.onUseDefaultFolder()
}
