/*
 * Passes a selected folder path string straight to the controller.
 */
package com.bravitro.engine.client.screens

internal class OnFolderSelectedReference(private val controller: ProjectController) : (String) -> Unit {
    override fun invoke(path: String) = controller.onFolderSelected(path)
}
